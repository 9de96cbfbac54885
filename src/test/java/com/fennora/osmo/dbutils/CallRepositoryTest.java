/*
 * Inserts one finished call into the Room database, waits for the write executor, then reads it
 * back through CallRepository twice: as the observed list of rows and as journal entries. The
 * assertions pin how each row field becomes a journal field.
 */
package com.fennora.osmo.dbutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.fennora.osmo.entities.CallEntity;

import net.norrilio.webclient.protobuf.journal.JournalEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * In SIP-only mode a finished call goes into the local Room log (cc/Call), and the call history
 * shows it among the journal entries.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRepositoryTest {

    @Test
    public void aLoggedCallShowsInTheHistory() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        CallRoomDatabase.getDatabase(app).insert(
                new CallEntity(1700000000123L, true, true, 1700000000123L, "Bob", "+4989123", 0));
        // Blocks until an empty task submitted after the insert has run on the same write
        // executor, so the repository reads after the insert was taken up; after five seconds get
        // throws and the test fails.
        CallRoomDatabase.Companion.getDatabaseWriteExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);

        CallRepository repository = new CallRepository(app);
        // Room's LiveData runs its query only while it has an observer, so an empty observer is
        // attached.
        repository.getDbCalls().observeForever(calls -> { });
        List<CallEntity> calls = null;
        // Polls up to 50 times, 20 ms apart, idling the main looper each round so the posted value
        // is delivered; calls stays null until then.
        for (int i = 0; i < 50 && calls == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            calls = repository.getDbCalls().getValue();
        }
        assertNotNull(calls);
        assertEquals(1, calls.size());

        // getAllCalls turns the row into a journal entry: the first constructor value comes back
        // as decimal text for the record id, and the number becomes device B.
        JournalEntry entry = repository.getAllCalls().get(0);
        assertEquals("1700000000123", entry.getRecordId());
        assertEquals("+4989123", entry.getIntDevB());
        assertEquals("INCOMING", entry.getDirection());
        assertEquals("NOT_RESPONDING", entry.getCallType());
    }
}
