/*
 * Creates ViewModels lazily from a plain initializer lambda instead of a factory class, scoped
 * either to a fragment's host activity or to an activity itself, plus a helper that picks a
 * coroutine scope.
 */
package com.torrovo.osmo.extension

import androidx.activity.ComponentActivity
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

@MainThread
inline fun <reified VM : ViewModel> Fragment.activityViewModelBuilder(
    noinline viewModelInitializer: () -> VM
): Lazy<VM> {
    return ViewModelLazy(
        VM::class,
        { requireActivity().viewModelStore },
        {
            // The factory ignores modelClass, and the store calls it only when no instance exists
            // yet, so later accesses reuse the stored ViewModel.
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    viewModelInitializer() as T
            }
        }
    )
}

/**
 * Returns the given scope when it is non-null, otherwise viewModelScope, which is cancelled when
 * the ViewModel is cleared.
 */
fun ViewModel.getViewModelScope(coroutineScope: CoroutineScope?): CoroutineScope {
    return coroutineScope ?: viewModelScope
}

@MainThread
inline fun <reified VM : ViewModel> ComponentActivity.viewModelBuilder(
    noinline viewModelInitializer: () -> VM
): Lazy<VM> {
    return ViewModelLazy(
        VM::class,
        { viewModelStore },
        {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    viewModelInitializer() as T
            }
        }
    )
}
