/*
 * Merges several LiveData sources into one: any emission updates that source's slot and recomputes
 * the combined value from all slots.
 */
package com.torrovo.osmo.util.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CombinedLiveData<R>(
    liveData: Array<LiveData<*>>,
    private val combine: (values: List<Any?>) -> R
): MediatorLiveData<R>() {

    /**
     * There is one slot per source, by index, and an unset slot stays null until its source first
     * emits.
     */
    private val values: MutableList<Any?> = MutableList(liveData.size) { null }

    init {
        liveData.forEachIndexed { index, mutableLiveData ->
            addSource(mutableLiveData) { value ->
                values[index] = value
                setValue(combine(values))
            }
        }
    }

}
