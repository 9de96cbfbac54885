/*
 * Keeps one shared Repository per process, built on the first getRepository call, which owns the
 * database, a CallStateManager and a NetworkSettingsManager and tracks the combined connection
 * state. Connection changes enter through updateConnectionState, which merges the new per-path
 * state into the current one, reports it to Analytics and publishes it both as a plain property
 * and as LiveData.
 */
package com.torrovo.osmo

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fennora.osmo.log.Log
import com.torrovo.osmo.call.CallStateManager
import com.torrovo.osmo.db.OsmoDatabase
import com.torrovo.osmo.integration.Analytics
import com.torrovo.osmo.network.ConnectionPath
import com.torrovo.osmo.network.ConnectionState
import com.torrovo.osmo.network.settings.NetworkSettingsManager
import com.torrovo.osmo.ui.base.viewmodel.DefaultDispatcherProvider
import com.torrovo.osmo.ui.base.viewmodel.DispatcherProvider

class Repository (application: Context
                  , database: OsmoDatabase
                  , dispatcher: DispatcherProvider = DefaultDispatcherProvider()) {

    companion object {
        @Volatile
        private var instance: Repository? = null
        private var logTag = "Repository"

        @JvmStatic
        @Synchronized
        fun getRepository(
            application: Context
            , database: OsmoDatabase,
            dispatcher: DispatcherProvider) : Repository {

            // Once an instance exists, later calls return it and their arguments are ignored.
            if (instance != null) return instance!!
            synchronized(this) {
                Log.i(logTag, "Initialize $logTag")
                val newInstance = Repository(application, database, dispatcher)
                setRepository(newInstance)
                return newInstance
            }

        }


        /**
         * Passing null clears the singleton, so the next getRepository call builds a fresh
         * Repository.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        fun setRepository(repo: Repository?) {
            instance = repo
        }
    }

    private val db : OsmoDatabase

    init {
        db = database
    }

    val callStateManager = CallStateManager(application)
    val networkSettingsManager = NetworkSettingsManager(application)
    private val context: Context = application
    private val dispatcher: DispatcherProvider = dispatcher

    /**
     * Starts at OFF and changes only through updateConnectionState.
     */
    var connectionState =  ConnectionState.OFF
        private set
    /**
     * Seeded with the initial value, so an observer sees OFF before any update arrives.
     */
    private val liveConnectionState =  MutableLiveData<ConnectionState>(connectionState)
    val connectionStateLive: LiveData<ConnectionState>
        get() = liveConnectionState

    fun updateConnectionState(system: ConnectionPath, state: ConnectionState){
        // The new combined state comes from the previous combined state plus this path's state, so
        // successive calls for different paths accumulate.
        connectionState = connectionState.updateConnectionState(system, state)
        Analytics.reportUserMode(context, connectionState)
        // postValue can be called from any thread, but observers receive the value later on the
        // main thread, and values posted in quick succession may reach them only as the last one;
        // connectionState is already current.
        liveConnectionState.postValue(connectionState)
    }

}
