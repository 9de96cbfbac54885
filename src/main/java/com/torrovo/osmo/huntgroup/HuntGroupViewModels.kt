/*
 * Loads hunt group agent states from a repository, changes one group's ready state, and listens to
 * socket agent-state events, exposing the results through two StateFlows. Fetches and socket
 * pushes both write mutableUiState: fetch results become Loaded, socket pushes become Updated, and
 * failures become Error. setAgentState instead feeds the repository's result, or a caught error,
 * into the separate resource flow read through getSetHuntGroupCStateFlow. Each public call
 * launches its own coroutine on the IO dispatcher.
 */
package com.torrovo.osmo.huntgroup

import android.app.Application
import androidx.lifecycle.asFlow
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.eventing.AgentStateEventHandler
import com.fennora.osmo.restservice.responsedata.AgentMakeBusyResult
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel
import com.torrovo.osmo.ui.base.viewmodel.ViewModelProvider
import com.torrovo.osmo.util.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HuntGroupViewModels(
    application: Application,
    viewModelProvider: ViewModelProvider = ViewModelProvider()
) : BaseViewModel(
    application,
    viewModelProvider
) {

    private val huntGroupRepository =
        HuntGroupRepository()

    /**
     * Holds Loading until the first setAgentState result arrives, then the latest nested Resource
     * emitted by the repository.
     */
    private val mutableResourceFlow: MutableStateFlow<Resource<Resource<String>?>> =
        MutableStateFlow(Resource.Loading())
    private val resourceFlow: StateFlow<Resource<Resource<String>?>> = mutableResourceFlow.asStateFlow()

    val getSetHuntGroupCStateFlow: StateFlow<Resource<Resource<String>?>>
        get() = resourceFlow

    private fun onAgentStateResult(result: Resource<Resource<AgentMakeBusyResult>?>) {
        // A null or empty list makes lastOrNull null, so the second test also passes and the state
        // becomes Empty; any non-empty list is mapped.
        if (result.data?.data.isNullOrEmpty() && result.data?.data?.lastOrNull()?.groupDn.isNullOrEmpty()) {
            mutableUiState.value = UiState.Empty
            return
        } else {
            // Each result maps groupDn, groupName and makeBusy onto UiModel's pilot DN, name and
            // status.
            val list = result.data?.data?.map {
                UiModel(
                    it.groupDn,
                    it.groupName, it.makeBusy
                )
            }
            mutableUiState.value = UiState.Loaded(list ?: emptyList())
        }
    }

    /**Fetch API*/
    fun getAgentState() {
        Log.d(
            "[HuntGroupViewModel]",
            "huntGroupGet"
        )
        coroutineScope.launch(viewModelProvider.dispatcherProvider.io()) {
            // Each fetch resets the state to Loading before collecting, so a repeated call
            // replaces any earlier Loaded or Error.
            mutableUiState.value = UiState.Loading
            huntGroupRepository.getAgentState().catch {
                Log.d(
                    "[HuntGroupViewModel]",
                    "error $it"
                )
                mutableUiState.value =
                    UiState.Error("Error fetching Hunt Group Data")
            }.collectLatest {
                // Loading resources from the repository are ignored, so the UI stays in Loading
                // until Success or Error arrives.
                if (it is Resource.Success) {
                    onAgentStateResult(it)
                } else if (it is Resource.Error) {
                    // If the error or its message is null, toString yields the text "null".
                    mutableUiState.value = UiState.Error(it.error?.message.toString())
                }
            }
        }

    }


    /**Update API*/
    fun setAgentState(state: Boolean, huntGroup: String) {
        // The flag maps inversely: state false sends "ready", state true sends "notReady".
        val ready = if (!state) "ready" else "notReady"
        Log.d(
            "[HuntGroupViewModel]", "huntGroupSet '$state'" + "   && $huntGroup "
        )
        coroutineScope.launch(viewModelProvider.dispatcherProvider.io()) {
            huntGroupRepository.setAgentState(
                ready,
                huntGroup
            )
                .catch {
                    Log.d(
                        "[HuntGroupViewModel]",
                        "error $it"
                    )
                    // Stream failures are wrapped as Resource.Error and emitted into the same flow
                    // as normal results, so one collector sees both.
                    mutableResourceFlow.emit(Resource.Error(it))
                }.collect {
                    mutableResourceFlow.emit(it)
                }
        }
    }

    private val mutableUiState: MutableStateFlow<UiState> = MutableStateFlow(UiState.Loading)
    val uiState: StateFlow<UiState> = mutableUiState

    fun socketEventsFlow() {
        coroutineScope.launch(viewModelProvider.dispatcherProvider.io()) {
            val eventFlow = AgentStateEventHandler.messages.asFlow()

            eventFlow.catch {
                Log.d(
                    "[HuntGroupViewModel]",
                    "SocketAgentException$it"
                )
                mutableUiState.value =
                    UiState.Error("SocketAgentException Error fetching Hunt Group Data")
            }.collectLatest {
                // Same emptiness rule as the fetch path: only a null or empty event list gives
                // Empty.
                if (it.isNullOrEmpty() && it.lastOrNull()?.hgPilotDn.isNullOrEmpty()) {
                    mutableUiState.value = UiState.Empty
                    return@collectLatest
                }
                // Socket data is tagged Updated rather than Loaded so observers can tell a pushed
                // change from a fetch result.
                mutableUiState.value = UiState.Updated(it.map {
                    UiModel(
                        it.hgPilotDn,
                        it.hgName, it.agentStatus
                    )
                })
            }
        }

    }

    companion object {}

    sealed class UiState {
        class Loaded(val data: List<UiModel>) : UiState()
        class Updated(val data: List<UiModel>) : UiState()
        class Error(val message: String) : UiState()
        object Empty : UiState()
        object Loading : UiState()

    }

    /**
     * Shared by both paths: the status comes from makeBusy on fetch and from agentStatus on socket
     * events.
     */
    data class UiModel(
        var hgPilotDn: String = "",
        var hgName: String = "",
        var agentStatus: Boolean,

        )

}
