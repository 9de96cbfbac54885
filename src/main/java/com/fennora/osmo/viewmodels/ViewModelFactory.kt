/*
 * Builds ViewModels whose constructor takes paging settings (page size, page index, reverse sort)
 * and fills it with the values given to this factory.
 */
package com.fennora.osmo.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(val pageSize: Int, val pageIndex: Long, val reverseSort: Boolean) :
    ViewModelProvider.Factory {
    public override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Uses reflection, so the target class needs a public constructor taking exactly (Int,
        // Long, Boolean) as primitives. Otherwise getConstructor throws NoSuchMethodException.
        return modelClass.getConstructor(Int::class.java, Long::class.java, Boolean::class.java)
            .newInstance(pageSize, pageIndex, reverseSort)
    }
}
