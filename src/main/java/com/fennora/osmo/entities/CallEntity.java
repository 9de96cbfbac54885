/*
 * Stores one call-log row in the Room table "call_log_table", keyed by the call's timestamp, and
 * converts it into a JournalEntry through getJournalEntry. The timestamp does three jobs: it is
 * the primary key, the record id, and the source of the created time. The getters and setters
 * exist so Room can read and write the private fields.
 */
package com.fennora.osmo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import net.norrilio.webclient.protobuf.journal.JournalEntry;

@Entity(tableName = "call_log_table")
public class CallEntity {

    /**
     * Primary key, so two calls with the same timestamp collide. getJournalEntry also turns it
     * into the record id string and, divided by 1000, into the created time.
     */
    @PrimaryKey
    private long timestamp;

    public boolean incoming;
    public boolean missed;
    public long date;
    private String name;
    private String number;
    private long duration;

    public CallEntity(long timestamp, boolean incoming, boolean missed, long date, String name,
                      String number, long duration) {
        this.timestamp = timestamp;
        this.incoming = incoming;
        this.missed = missed;
        this.date = date;
        this.name = name;
        this.number = number;
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Builds a new entry on each call. The name goes in as the display name of a one-element
     * caller list, and the number goes into IntDevB.
     */
    public JournalEntry getJournalEntry(){

        JournalEntry journalEntry = new JournalEntry();

        JournalEntry.PartyInfo callerInfo = new JournalEntry.PartyInfo();
        callerInfo.setDisplayName(name);
        List<JournalEntry.PartyInfo> callerInfoBList = new ArrayList<>();
        callerInfoBList.add(callerInfo);

        journalEntry.setCallerInfoBList(callerInfoBList);
        journalEntry.setIntDevB(number);

        // Integer division drops the remainder, so 1234567 becomes 1234.
        journalEntry.setCreatedTime(timestamp/1000);

        journalEntry.setRecordId(Long.toString(timestamp));

        journalEntry.setDuration(Long.toString(duration));

        journalEntry.setDirection(incoming ? "INCOMING":"OUTGOING");
        // NORMAL needs both conditions: the call was not missed and the duration is nonzero. So an
        // incoming call with missed=false and duration 0 is still reported as NOT_RESPONDING.
        journalEntry.setCallType( !missed && ( duration != 0 ) ? "NORMAL" : "NOT_RESPONDING");


        return journalEntry;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isMissed() {
        return missed;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
