/*
 * Data holder for one error identifier, whose id may be null.
 */
package com.fennora.osmo.restservice.connection.error

import androidx.annotation.Keep

@Keep
data class ErrorCode (

    @Keep
    val id: String?
)
