/*
 * Acts as a base activity that creates a MainViewModel on first access and, from onCreate,
 * observes its connectionState with this activity as owner. Subclasses react to changes by
 * overriding onConnectionStateChanged, which is empty by default.
 */
package com.torrovo.osmo.ui

import android.os.Bundle
import com.telderen.osmc.activities.base.AppActivity
import com.fennora.osmo.log.Log
import com.torrovo.osmo.extension.viewModelBuilder
import com.torrovo.osmo.network.ConnectionState

open class OsmoKtActivity : AppActivity() {

    private val viewModel: Lazy<MainViewModel> = viewModelBuilder {
        MainViewModel(application = application)
    }

    private val getViewModel: MainViewModel
        get() = viewModel.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate, so the observer is registered once per activity creation.
        observeConnectionState()
    }

    private fun observeConnectionState(){
        getViewModel.connectionState.observe(this) { connectionState ->
            Log.d("OsmoKtActivity", "New connectivity state $connectionState")
            // Each emitted state is logged and then forwarded as is, including null.
            onConnectionStateChanged(connectionState)
        }
    }

    /**
     * Called when connectivity state changes.
     *
     * @param state instance representing current connection state
     */
    open fun onConnectionStateChanged(state: ConnectionState?) {}
}
