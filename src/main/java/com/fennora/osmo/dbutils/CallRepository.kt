package com.fennora.osmo.dbutils

import android.app.Application
import androidx.lifecycle.LiveData
import com.fennora.osmo.entities.CallEntity
import com.fennora.osmo.restservice.servlet.CallHistory
import net.norrilio.webclient.protobuf.journal.JournalEntry

/**
 * The call history: the server journal (CallHistory) together with the local Room call log that
 * SIP-only configurations keep.
 */
class CallRepository(application: Application) {

    private val database = CallRoomDatabase.getDatabase(application)

    val dbCalls: LiveData<List<CallEntity>> = database.callDao().getAllCalls()

    /**
     * The journal entries last received from the server, followed by the local calls as journal
     * entries. Read anew on each access.
     */
    val allCalls: List<JournalEntry>?
        get() {
            val server = CallHistory.getInstance().allJournalEntries.value
            val local = dbCalls.value?.map { it.journalEntry }
            if (server == null && local == null) return null
            return server.orEmpty() + local.orEmpty()
        }

    /**
     * Local calls carry their timestamp as record id (CallEntity.getJournalEntry).
     */
    fun delete(calls: List<JournalEntry>) {
        CallHistory.getInstance().deleteCallHistoryEntries(calls)
        val timestamps = calls.mapNotNull { it.recordId?.toLongOrNull() }
        CallRoomDatabase.databaseWriteExecutor.execute { database.callDao().delete(timestamps) }
    }

    fun deleteAll() {
        CallHistory.getInstance().deleteAllCallHistory()
        CallRoomDatabase.databaseWriteExecutor.execute { database.callDao().deleteAll() }
    }

    fun getUCCallHistory() {
        CallHistory.getInstance().requestAllJournalEntries()
    }
}
