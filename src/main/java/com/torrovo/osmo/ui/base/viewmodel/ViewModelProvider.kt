package com.torrovo.osmo.ui.base.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * Utility class to provide necessary components for a ViewModel.
 * This class helps in configurable initialization of ViewModel dependencies, allowing
 * for more testable and modular code. It's especially useful in scenarios where multiple
 * ViewModels share similar coroutine and dispatcher configurations.
 *
 * @property scope Optional coroutine scope override for the ViewModel.
 * @property dispatcherProvider A provider for dispatchers.
 *                 This allows injection of custom dispatchers, useful for testing or customized threading behaviors.
 */
class ViewModelProvider(
    val scope: CoroutineScope? = null, // Optional override for the scope
    val dispatcherProvider: DispatcherProvider =
        DefaultDispatcherProvider() // Default dispatcher provider
)
