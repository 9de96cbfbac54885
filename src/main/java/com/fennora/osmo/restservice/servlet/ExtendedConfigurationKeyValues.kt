/*
 * Holds one key string and the two value strings that can be stored for it, for sorting by display
 * name.
 */
package com.fennora.osmo.restservice.servlet

object ExtendedConfigurationKeyValues
{
    const val sortByDisplayNameKey = "sortByDisplayName"

    const val sortByDisplayNameFirstName = "firstName"

    const val sortByDisplayNameLastName = "lastName"
}
