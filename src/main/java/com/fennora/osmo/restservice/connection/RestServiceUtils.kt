/*
 * Fetches the server's general information through a RestRequest and, depending on the version it
 * reports, starts RestService's extra requests. getGeneralInfoData is the entry point: it either
 * uses a version already at hand or launches a coroutine on the IO dispatcher. That coroutine
 * suspends in fetchGeneralInfo until the request's listener resumes it with a Resource. The single
 * generalInfoJob field holds the running fetch, so each new call cancels the previous one before
 * deciding what to do.
 */
package com.fennora.osmo.restservice.connection

import com.android.volley.VolleyError
import com.fennora.osmo.log.Log
import com.fennora.osmo.util.Utils
import com.fennora.osmo.util.VersionUtil
import com.torrovo.osmo.login.my2fa.compose.login.login.RestServiceObserverState
import com.torrovo.osmo.util.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import net.norrilio.webclient.protobuf.general.GeneralInformation
import java.net.HttpURLConnection
import kotlin.coroutines.resume

object RestServiceUtils {
    const val LOG_TAG = "RestServiceUtils"

    /**
     * Holds at most the latest fetch coroutine; getGeneralInfoData sets it, and the coroutine
     * clears it when it finishes, but only if it is still the current one.
     */
    private var generalInfoJob: Job? = null

    // Requests the server's general information and suspends until the response arrives.
    private suspend fun fetchGeneralInfo(): Resource<GeneralInformation> = suspendCancellableCoroutine { continuation ->
        val restRequest = RestRequest<Any?, GeneralInformation>()
        // The response handler below accepts only method id 0, so this id and the one checked
        // there must stay in step.
        restRequest.setMethodId(0)
        restRequest.setHttpMethod(0)
        restRequest.setMessageData(null)
        restRequest.setResponseClassType(GeneralInformation::class.java)
        restRequest.setRestResponseListener(object : RestResponseListener {
            override fun onErrorResponse(volleyError: VolleyError): Boolean {
                // Checking isActive keeps a callback from resuming a continuation that was already
                // cancelled or already resumed.
                if (continuation.isActive) {
                    Log.e(LOG_TAG, "Error requesting General Info: ${volleyError.message}")
                    continuation.resume(Resource.Error(volleyError))
                }
                return false
            }

            override fun <T> onResponse(restResponse: RestResponse<T>) {
                if (continuation.isActive) {
                    val methodId = restResponse.methodId
                    val httpResponseCode = restResponse.httpResponseCode

                    when (methodId) {
                        0 -> {
                            when (httpResponseCode) {
                                HttpURLConnection.HTTP_OK -> {
                                    // Only a 200 response is cast to GeneralInformation; 204 and
                                    // every other code become Resource.Error instead.
                                    val generalInfo = restResponse.getResponseContent() as GeneralInformation
                                    Log.i(LOG_TAG, "General Info Found: $generalInfo")
                                    continuation.resume(Resource.Success(generalInfo))
                                }
                                HttpURLConnection.HTTP_NO_CONTENT -> {
                                    Log.i(LOG_TAG, "No General Info found (204)!")
                                    continuation.resume(Resource.Error(Throwable("No Content 204")))
                                }
                                else -> {
                                    Log.e(LOG_TAG, "Unexpected HTTP response: $httpResponseCode")
                                    continuation.resume(Resource.Error(Throwable("Unexpected HTTP Response $httpResponseCode")))
                                }
                            }
                        }
                        else -> {
                            Log.e(LOG_TAG, "Invalid MethodId: $methodId")
                            continuation.resume(Resource.Error(Throwable("Invalid MethodId $methodId")))
                        }
                    }
                }
            }
        })
        // The coroutine stays suspended until one listener method resumes it; if neither is
        // called, the caller waits until it is cancelled.
        restRequest.execute()
    }

    fun getGeneralInfoData(generalInformation: GeneralInformation?) {
        // Cancelling first stops an earlier fetch that is still suspended, so two fetches do not
        // run side by side.
        generalInfoJob?.cancel()
        val version = generalInformation?.version
        // A non-empty version means the information is already known, so the fetch is skipped and
        // extra requests start at once, without the feature check below.
        if (!version.isNullOrEmpty()) {
            RestService.getInstance().extraRequests()
        } else {
            generalInfoJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val resource = fetchGeneralInfo()
                    when (resource) {
                        is Resource.Success -> {
                            val generalInformation = resource.data
                            Log.i(LOG_TAG, "Received General Info: $generalInformation")
                            RestService.getInstance().handleGeneralInformation(generalInformation)
                            generalInformation?.version?.let { version ->
                                if (VersionUtil.featureSupported(version, VersionUtil.osmoDataVersion)) {
                                    Log.i(LOG_TAG, "OSMO-data supported. Initiating extraRequests.")
                                    RestService.getInstance().extraRequests()
                                    Utils.restServiceObserverState = RestServiceObserverState.Success
                                }
                            }
                        }
                        is Resource.Error -> {
                            Log.e(LOG_TAG, "Failed to fetch General Info: ${resource.error?.message}")
                        }
                        is Resource.Loading -> {
                            Log.i(LOG_TAG, "Fetching General Info...")
                        }
                    }
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "Unexpected error: ${e.message}")
                } finally {
                    // A later call may already have replaced generalInfoJob with a newer
                    // coroutine; comparing by identity with this coroutine's own Job stops this
                    // one from cancelling or clearing that newer job.
                    if (generalInfoJob === coroutineContext[Job]) {
                        generalInfoJob?.cancel()
                        generalInfoJob = null
                    }
                }
            }
        }
    }
}
