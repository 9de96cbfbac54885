/*
 * Shows the hunt-group screen as Compose content hosted in an inflated layout. onCreateView sets
 * the action bar title and installs the composition, and HuntGroupStateList then collects the view
 * model's uiState to choose between a spinner, the loaded list, an error dialog and an empty
 * screen. On first composition it asks the view model for agent state and starts socket events.
 * LoadedScreen draws the switch list and also watches a separate flow that reports the result of
 * setting a hunt group, showing a dialog only on error.
 */
package com.torrovo.osmo.huntgroup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.telderen.osmc.activities.base.AppActivity
import com.telderen.osmc.fragments.AppFragment
import com.fennora.osmo.log.Log
import com.torrovo.osmo.R
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.util.Resource

class HuntGroupFragment : AppFragment() {

    /**
     * Created lazily through activityViewModelBuilder from application. HuntGroupStateList takes
     * it as a parameter, but its LaunchedEffect and LoadedScreen read this property directly.
     */
    private val mainViewModel by activityViewModelBuilder {
        HuntGroupViewModels(application)
    }

    @Composable
    fun HuntGroupStateList(mainViewModel: HuntGroupViewModels) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // collectAsState recomposes this block on every uiState emission. Loaded and Updated
            // render the same LoadedScreen, and Updated differs only by its log line. Any other
            // state draws nothing.
            when (val uiState = mainViewModel.uiState.collectAsState().value) {

                is HuntGroupViewModels.UiState.Loading -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(color = Color(0xFF88C541))
                    }
                }

                is HuntGroupViewModels.UiState.Loaded -> {
                    LoadedScreen(uiState.data)
                }

                is HuntGroupViewModels.UiState.Updated -> {
                    Log.d(LOG_TAG, "UiState Updated")
                    LoadedScreen(uiState.data)
                }

                is HuntGroupViewModels.UiState.Error -> {
                    ErrorDialog(uiState.message)
                }

                is HuntGroupViewModels.UiState.Empty -> {
                    EmptyHuntGroupScreen()
                }

                else -> {}
            }
        }

        // Keyed on Unit, so it runs once each time this composable enters the composition, not on
        // recompositions. Both calls run in order inside one coroutine.
        LaunchedEffect(Unit) {
            this@HuntGroupFragment.mainViewModel.getAgentState()
            this@HuntGroupFragment.mainViewModel.socketEventsFlow()
        }
    }

    @Composable
    fun LoadedScreen(data: List<HuntGroupViewModels.UiModel>) {

        // The list is always composed, so an error dialog from the set-state result appears
        // alongside it rather than replacing it.
        LazyColumnWithSwitch(Modifier, mainViewModel, data)

        when (val resource = mainViewModel.getSetHuntGroupCStateFlow.collectAsState().value) {

            is Resource.Error -> {
                Log.d(LOG_TAG, "Error set hunt group ")
                // When error or its message is null, the dialog text becomes the string "null".
                ErrorDialog(resource.error?.message.toString())
            }

            is Resource.Success -> {
                Log.d(LOG_TAG, "Success set hunt group")
            }

            is Resource.Loading -> {
                Log.d(LOG_TAG, "Loading set hunt group")
            }

            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_hunt_group, container, false)

        (requireActivity() as AppActivity).supportActionBar?.setTitle(R.string.hunt_groups)
        view.findViewById<ComposeView>(R.id.compose_view).apply {
            // Dispose of the Composition when the view's LifecycleOwner is destroyed
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            // MaterialTheme supplies the theme that the Material components inside read from.
            setContent {
                MaterialTheme {
                    HuntGroupStateList(mainViewModel)
                }
            }
        }
        return view
    }

    companion object {
        const val FRAGMENT_ID = "fragment_hunt_group"
        /**
         * Prefixes every log line written by this fragment.
         */
        const val LOG_TAG = "[HuntGroupsFragment]"
    }
}
