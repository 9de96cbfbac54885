/*
 * Sorts contacts by a named key and returns the list in its input order for any other key.
 */
package com.torrovo.osmo.util

import net.norrilio.webclient.protobuf.contact.Contact

object SortContactListUtil {
    fun getSortBy(contacts: List<Contact>, sortBy: String): List<Contact> {
        return when (sortBy) {
            "firstName" -> {
                // Null first names go last. Ties fall back to lastName, then displayName, so (Ann,
                // Lee) comes before (Ann, Zed). The lastName branch below uses the same pattern
                // with the roles swapped.
                contacts.sortedWith(
                    compareBy<Contact, String?>(nullsLast(naturalOrder())) { it.firstName }
                        .thenBy { it.lastName }
                        .thenBy { it.displayName }
                )
            }

            "lastName" -> {
                contacts.sortedWith(
                    compareBy<Contact, String?>(nullsLast(naturalOrder())) { it.lastName }
                        .thenBy { it.firstName }
                        .thenBy { it.displayName }
                )
            }

            else -> contacts // Return unsorted list
        }
    }
}
