package com.torrovo.osmo

/**
 *
 * Simple generic helper class holding a result state: either Success with data or Error with
 * an exception.
 *
 */
sealed class Result<out T : Any> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Throwable) : Result<Nothing>()

    /**
     * Result is sealed, so this when covers every case without an else branch.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
