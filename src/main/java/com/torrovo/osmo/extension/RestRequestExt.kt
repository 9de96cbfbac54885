/*
 * Turns the callback-based RestRequest into a suspend call: the listener resumes the coroutine
 * with Success or Error, and the request is started only after the listener is registered.
 */
package com.torrovo.osmo.extension

import com.android.volley.VolleyError
import com.fennora.osmo.restservice.connection.RestRequest
import com.fennora.osmo.restservice.connection.RestResponse
import com.fennora.osmo.restservice.connection.RestResponseListener
import com.torrovo.osmo.Result
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <U, T> RestRequest<U, T>.executeSuspended(consumeErrors: Boolean = false): Result<RestResponse<*>> =
    suspendCancellableCoroutine { cont ->
        setRestResponseListener(object : RestResponseListener {
            override fun <T> onResponse(response: RestResponse<T>) {
                // The isActive check stops a late callback, or one arriving after cancellation,
                // from resuming the continuation a second time.
                if (cont.isActive) {
                    cont.resume(Result.Success(response))
                }
            }

            override fun onErrorResponse(error: VolleyError): Boolean {
                if (cont.isActive) {
                    cont.resume(Result.Error(error))
                }
                return consumeErrors
            }
        })
        execute()
    }
