/*
 * Turns the user's choice in a contact-source selector into one-shot `Event`s on a shared flow,
 * and separately loads handy contacts from a repository into a state flow that starts as
 * `Loading`. `onGroupItemChange` compares the selected string against two resource strings, the
 * `RestClient` handy title and a supplied group list, then emits the matching event from a
 * coroutine. For the handy choice, a timestamp kept in `DefaultPrefs` decides whether the event
 * asks for a server refresh. `getHandyFromUC` collects the repository flow on the io dispatcher
 * and forwards each `Resource` to the state flow.
 */
package com.torrovo.osmo.handycontacts

import android.app.Application
import androidx.lifecycle.asFlow
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.RestClient
import com.fennora.osmo.settings.DefaultPrefs
import com.torrovo.osmo.R
import com.torrovo.osmo.db.DbContact
import com.torrovo.osmo.db.OsmoDatabase
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel
import com.torrovo.osmo.ui.base.viewmodel.ViewModelProvider
import com.torrovo.osmo.util.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class HandyContactsViewModel(private val application: Application,
                             viewModelProvider: ViewModelProvider = ViewModelProvider()) :
    BaseViewModel(application, viewModelProvider) {

    companion object {
        private const val _TAG = "[HandyContactsViewModel]"
    }

    private val handyRepository = HandyRepository(
        OsmoDatabase.getInstance(application, viewModelProvider.dispatcherProvider.io())
    )
    /**
     * With the default replay of zero, an event emitted while nothing collects `command` is
     * dropped rather than queued.
     */
    private val events = MutableSharedFlow<Event>()
    val command: SharedFlow<Event> = events.asSharedFlow()
    private val dbContent =
        MutableStateFlow<Resource<List<DbContact>>>(Resource.Loading())
    val getDBContentFlow: StateFlow<Resource<List<DbContact>>> = dbContent.asStateFlow()
    val handyTitle: Flow<String>
        get() = RestClient.getInstance().handyTitleLive.asFlow()

    sealed class Event {
        data class Handy(val fromRest: Boolean) : Event()
        data class Device(val data: String? = null, val fromCache:Boolean) : Event()
        data class Groups(val data: String? = null, val fromCache: Boolean) : Event()
        data class UCContacts(val data: String? = null, val fromCache: Boolean) : Event()
        data class ReadDeviceContacts(val fromCache: Boolean) : Event()
        object NoPermission : Event()
    }

    private fun sendDeviceEvent(fromCache: Boolean) {
        coroutineScope.launch {
            events.emit(Event.Device(null, fromCache))
        }
    }

    private fun sendGroupsEvent(data: String, fromCache: Boolean) {
        coroutineScope.launch {
            events.emit(Event.Groups(data, fromCache))
        }
    }

    private fun sendHandyEvent(data: String?) {
        val currentTime = System.currentTimeMillis()
        val savedTime = DefaultPrefs.getHandyContactsTimestamp(application)
        var fromRest = false
        /**
         * If 1 hour elapses since the last sync, the contacts are updated from server
         */
        if(shouldContactsBeUpdated(currentTime, savedTime)){
            // The timestamp is written only when a refresh is chosen, so the hour counts from the
            // last server request. For example, saved at 10:00 and selected at 10:30 gives false
            // and keeps 10:00.
            DefaultPrefs.setHandyContactsTimestamp(application, currentTime)
            fromRest = true
        }
        coroutineScope.launch {
            events.emit(Event.Handy(fromRest))
        }
    }

    /**
     * Each call launches a new collection without cancelling earlier ones, so overlapping calls
     * can all emit into `dbContent`. `fromCache` is passed to the repository unchanged.
     */
    fun getHandyFromUC(fromCache: Boolean? = null) {
        val handyKeywordFromUC = RestClient.getInstance().handyContactsKeyword
        Log.d(_TAG, "handyKeywordFromUC '$handyKeywordFromUC'")
            coroutineScope.launch(viewModelProvider.dispatcherProvider.io()) {
                // An exception from upstream is emitted as `Resource.Error` and ends that
                // collection.
                handyRepository.getHandyContacts(handyKeywordFromUC, fromCache).catch { e ->
                    Log.d(_TAG, "error $e")
                    dbContent.emit(Resource.Error(e))
                }.collect {
                    dbContent.emit(it)
                }
            }
    }

    private fun sendUCContactsEvent(fromCache: Boolean){
        coroutineScope.launch {
            events.emit(Event.UCContacts(null, fromCache))
        }
    }

    fun onGroupItemChange(selectedString: String?,
                          itemGroups: List<String>?,
                          fromCache: Boolean
    ) {
        coroutineScope.launch(viewModelProvider.dispatcherProvider.main()) {
            // Branches are tried in order by equality, so a group whose name equals one of the
            // resource strings or the handy title takes that branch instead. Any other string that
            // is not in `itemGroups`, including when the list is null, emits nothing.
            when (selectedString) {
                application.resources.getString(R.string.device_contacts) -> {
                    sendDeviceEvent(fromCache)
                }
                application.resources.getString(R.string.uc_contacts) -> {
                    sendUCContactsEvent(fromCache)
                }
                RestClient.getInstance().handyTitle -> {
                    sendHandyEvent(selectedString)
                }
                else -> {
                    if (itemGroups != null && itemGroups.contains(selectedString)) {
                        sendGroupsEvent(selectedString ?: "", fromCache)
                    }
                }
            }
        }
    }

    fun shouldContactsBeUpdated(currentTime: Long, savedTIme: Long?): Boolean {
        val threshold = TimeUnit.HOURS.toMillis(1)
        // A null saved time throws here. With current 7,200,000 and saved 3,600,000, the
        // difference equals the 3,600,000 threshold and returns true. A saved time later than
        // current gives a negative difference and returns false.
        val timeDifference: Long = currentTime - savedTIme!!

        return if (timeDifference >= threshold) {
            // At least 1 hour has passed since the last update.
            Log.i(_TAG, "Handy contacts fetched from server")
            true
        } else {
            Log.i(_TAG, "Handy contacts fetched from database")
            false
        }
    }
}
