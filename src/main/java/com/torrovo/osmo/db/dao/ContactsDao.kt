/*
 * Room access to contact_table: reads return Flows that re-emit whenever the table changes, and
 * writes are suspend calls.
 */
package com.torrovo.osmo.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.torrovo.osmo.db.DbContact
import com.torrovo.osmo.extension.toDb
import kotlinx.coroutines.flow.Flow
import net.norrilio.webclient.protobuf.contact.Contact

@Dao
interface ContactsDao {

    @Query(
        """
            SELECT * 
            FROM contact_table
            WHERE LOWER(department) LIKE LOWER(:handyField)
        """
    )
    /**
     * Matches department case-insensitively with LIKE, and the caller must supply any % wildcards,
     * so "sales" alone matches only an exact department.
     */
    fun getAllHandy(handyField: String): Flow<List<DbContact>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(dbContact: DbContact)

    @Query("SELECT * FROM contact_table")
    fun getAll(): Flow<List<DbContact>>

    @Query("DELETE FROM contact_table")
    suspend fun deleteAll()

    /**
     * Runs in one transaction, so observers never see a half-cleared table, and an empty list
     * leaves the table empty.
     */
    @Transaction
    suspend fun deleteUpdateContacts(contacts: ArrayList<Contact>) {
        deleteAll()
        contacts.forEach {
            insert(it.toDb())
        }
    }

    @Delete
    suspend fun delete(contact: DbContact)
}
