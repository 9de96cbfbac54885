/*
 * Holds a result as success, loading or error, with optional data carried alongside; only Error
 * sets error.
 */
package com.torrovo.osmo.util

sealed class Resource<T>(
    val data: T? = null,
    val error: Throwable? = null
) {
    class Success<T>(data: T) : Resource<T>(data)

    class Loading<T>(data: T? = null) : Resource<T>(data)

    class Error<T>(throwable: Throwable, data: T? = null) :
        Resource<T>(data, throwable)
}
