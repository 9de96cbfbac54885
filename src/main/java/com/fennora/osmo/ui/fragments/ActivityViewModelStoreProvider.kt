/*
 * Returns the hosting activity's ViewModelStore, so ViewModels kept there are shared at activity
 * scope.
 */
package com.fennora.osmo.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
