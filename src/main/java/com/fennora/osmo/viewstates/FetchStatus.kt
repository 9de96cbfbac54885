/*
 * Loading stage of chat data: not yet fetched, fetching, or fetched.
 */
package com.fennora.osmo.viewstates

sealed class FetchStatus {
    object NotFetched : FetchStatus()
    object Fetching : FetchStatus()
    object Fetched : FetchStatus()
}
