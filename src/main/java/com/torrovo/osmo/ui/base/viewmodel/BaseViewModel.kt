package com.torrovo.osmo.ui.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.torrovo.osmo.Repository
import com.torrovo.osmo.db.OsmoDatabase
import com.torrovo.osmo.extension.getViewModelScope
import com.torrovo.osmo.network.ConnectionState
import kotlinx.coroutines.CoroutineScope

open class BaseViewModel @JvmOverloads constructor(
    application: Application,
    val viewModelProvider: ViewModelProvider = ViewModelProvider() // Dependency injection for ViewModelProvider
) : AndroidViewModel(application) {

    // Scope for coroutines tied to the ViewModel, built from the optional scope of the provider.
    val coroutineScope: CoroutineScope = getViewModelScope(viewModelProvider.scope)

    // Repository instance, initialized with the application context and database instance.
    val repository: Repository = Repository.getRepository(
        application,
        OsmoDatabase.getInstance(
            application,
            viewModelProvider.dispatcherProvider.io()
        ), // Database instance specific to the IO dispatcher.
        viewModelProvider.dispatcherProvider        // Dispatcher provider for versatile coroutine management.
    )

    // Exposes the connection state from the repository as live data.
    // This allows the UI to observe and react to changes in the connection.
    val connectionState: LiveData<ConnectionState>
        get() = repository.connectionStateLive

}
