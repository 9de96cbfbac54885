/*
 * Room queries on call_log_table: the LiveData log that Room refreshes after writes, replacing
 * inserts, and deletes by timestamp or of every row.
 */
package com.fennora.osmo.dbutils

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fennora.osmo.entities.CallEntity

/**
 * The local call log (SIP-only configurations write it, see cc/Call). Newest calls first.
 */
@Dao
interface CallDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(call: CallEntity)

    @Query("SELECT * FROM call_log_table ORDER BY timestamp DESC")
    fun getAllCalls(): LiveData<List<CallEntity>>

    /**
     * Rows match by timestamp alone, so every row with a listed timestamp is removed.
     */
    @Query("DELETE FROM call_log_table WHERE timestamp IN (:timestamps)")
    fun delete(timestamps: List<Long>)

    @Query("DELETE FROM call_log_table")
    fun deleteAll()
}
