package com.fennora.osmo.dbutils

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fennora.osmo.entities.CallEntity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Room database of the local call log, built once like com.torrovo.osmo.db.OsmoDatabase. Writes
 * run on a single background thread, so insert may be called from the main thread.
 */
@Database(entities = [CallEntity::class], version = 1, exportSchema = false)
abstract class CallRoomDatabase : RoomDatabase() {

    abstract fun callDao(): CallDao

    fun insert(call: CallEntity) {
        databaseWriteExecutor.execute { callDao().insert(call) }
    }

    companion object {
        @Volatile
        private var instance: CallRoomDatabase? = null

        val databaseWriteExecutor: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun getDatabase(context: Context): CallRoomDatabase {
            return instance ?: synchronized(CallRoomDatabase::class) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext, CallRoomDatabase::class.java, "call_log.db"
                ).fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
