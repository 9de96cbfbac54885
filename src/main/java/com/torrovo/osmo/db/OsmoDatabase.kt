/*
 * Opens the app's single Room database, osmo.db, which holds the contact table, and hands out its
 * ContactsDao. getInstance builds the database once under a lock and returns the same instance
 * after that, so the context and dispatcher given on the first call fix its settings.
 */
package com.torrovo.osmo.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torrovo.osmo.db.dao.ContactsDao
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asExecutor

@Database(
    entities = [
        DbContact::class
    ],
    version = 1,
    exportSchema = true
)
abstract class OsmoDatabase : RoomDatabase() {

    abstract fun contactsDao(): ContactsDao

    companion object {
        @Volatile
        private var instance: OsmoDatabase? = null

        /**
         * Queries and transactions both run on the given dispatcher. No migrations are supplied,
         * so a schema version change drops and recreates the tables and the stored contacts are
         * lost.
         */
        private fun buildDatabase(context: Context, dispatcher: CoroutineDispatcher) =
            Room.databaseBuilder(
                context.applicationContext, OsmoDatabase::class.java, "osmo.db"
            ).setQueryExecutor(dispatcher.asExecutor())
                .setTransactionExecutor(dispatcher.asExecutor())
                .fallbackToDestructiveMigration()
                .build()

        fun getInstance(context: Context, dispatcher: CoroutineDispatcher): OsmoDatabase {
            if (instance == null) {
                synchronized(OsmoDatabase::class) {
                    if (instance == null) {
                        instance = buildDatabase(context, dispatcher)
                    }
                }
            }
            return instance!!
        }
    }
}
