/*
 * Wraps a nullable list of ErrorCode entries; @Keep preserves it from shrinking.
 */
package com.fennora.osmo.restservice.connection.error

import androidx.annotation.Keep

@Keep
data class ErrorCodesList (

    @Keep
    val errorCodes: List<ErrorCode>?
)
