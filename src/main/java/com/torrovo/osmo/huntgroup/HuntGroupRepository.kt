/*
 * Reads and sets a hunt-group agent state through a REST request layer and exposes each call as a
 * cold flow. Each public flow emits Loading first, then runs a private suspend function that
 * builds a RestRequest, executes it and maps the response into a Resource. A failed request, a
 * mismatched method id or a non-200 code becomes an inner Resource.Error. The outer Success only
 * means the call finished without throwing, and a thrown exception becomes an outer Error. No
 * state is kept between calls.
 */
package com.torrovo.osmo.huntgroup

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestRequest
import com.fennora.osmo.restservice.connection.RestResponse
import com.fennora.osmo.restservice.responsedata.AgentMakeBusyResult
import com.torrovo.osmo.Result
import com.torrovo.osmo.extension.executeSuspended
import com.torrovo.osmo.util.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import net.norrilio.webclient.protobuf.callcontrol.SetAgentStateRequest

class HuntGroupRepository {

    private suspend fun fetchAgentState(): Resource<AgentMakeBusyResult> {
        val request = RestRequest<Any, AgentMakeBusyResult>()
        request.setHttpMethod(0)
        // Method id of the agent state request; the response must carry the same id
        request.setMethodId(104)
        request.setResponseClassType(AgentMakeBusyResult::class.java)

        return when (val result = request.executeSuspended(consumeErrors = false)) {
            is Result.Success<*> -> {
                val response = result.data as RestResponse<*>
                // A successful result still needs both the matching method id and HTTP 200. For
                // example, id 104 with code 500 gives an inner Error whose message is Error.
                when {
                    response.methodId == 104 -> {
                        if (response.httpResponseCode == 200) {
                            Log.i(LOG_TAG, "Agent State for Hunt Groups successfully retrieved")
                            // The cast relies on the content having been parsed into the class set
                            // as the response type.
                            Resource.Success(response.responseContent as AgentMakeBusyResult)
                        } else {
                            Resource.Error(Throwable("Error"))
                        }
                    }
                    else -> {
                        Resource.Error(Throwable("Error"))
                    }
                }
            }
            is Result.Error -> {
                // The request's own failure keeps its original exception rather than the generic
                // one.
                Resource.Error(result.exception)
            }
        }
    }

    private suspend fun submitAgentState(state: String, huntGroup: String): Resource<String> {
        val request = RestRequest<SetAgentStateRequest, Any>()
        request.setHttpMethod(2)
        val setAgentStateRequest = SetAgentStateRequest()
        setAgentStateRequest.setState(state)
        setAgentStateRequest.setHuntGroup(huntGroup)
        request.setMessageData(setAgentStateRequest)
        // Method id of the set agent state request; the response must carry the same id
        request.setMethodId(108)

        return when (val result = request.executeSuspended(consumeErrors = false)) {
            is Result.Success<*> -> {
                val response = result.data as RestResponse<*>
                when {
                    response.methodId == 108 -> {
                        if (response.httpResponseCode == 200) {
                            Log.i(LOG_TAG, "HuntGroup Have Been Set")
                            // A fixed marker string is returned, and no response content is read.
                            Resource.Success("Success")
                        } else {
                            Resource.Error(Throwable("Error"))
                        }
                    }
                    else -> {
                        Resource.Error(Throwable("Error"))
                    }
                }
            }
            is Result.Error -> {
                Resource.Error(result.exception)
            }
        }

    }


    /**
     * The flow is cold, so each collection sends a new request.
     */
    fun getAgentState(): Flow<Resource<Resource<AgentMakeBusyResult>?>> = flow {
        emit(Resource.Loading(null))
        try {
            val result = fetchAgentState()
            emit(Resource.Success(result))
        } catch (ex: Throwable) {
            emit(Resource.Error(ex, null))
        }
    }

    companion object {
        const val LOG_TAG = "[HuntGroupRepository]"
    }



    /**
     * Callers must check the inner Resource of the outer Success to learn whether the state was
     * actually set.
     */
    fun setAgentState(state: String, huntGroup: String): Flow<Resource<Resource<String>?>> =
        flow {
            emit(Resource.Loading(null))
            try {
                val result = submitAgentState(state, huntGroup)
                emit(Resource.Success(result))
            } catch (ex: Throwable) {
                emit(Resource.Error(ex, null))
            }
        }

}
