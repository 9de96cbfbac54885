/*
 * Holds the state of one call and turns it into a call history record when it ends.
 * updateCreateCall keeps a single Call object and its ContactData across state changes, while
 * other code sets fields such as base, date, incoming and diverted directly. createCallLogEntry
 * derives the number, duration and call type from those fields. It stores a record in the Room
 * database only when SIP alone is configured, and it raises a missed-call notification.
 */
package com.fennora.osmo.cc;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fennora.osmo.dbutils.CallRoomDatabase;
import com.fennora.osmo.entities.CallEntity;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.ContactData;
import com.fennora.osmo.phone.NotificationHandler;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.OsmoUriHelper;

public class Call {

    /**
     * Fallback number recorded when neither the dialed number nor the reported number is set.
     */
    public static final String UNKNOWN_NUMBER = "-1";
    public static final String PRIVATE_NUMBER = "-2";

    /* Call state */
    public SipEngine.CallState state;
    /* Video mode */
    public int videoMode;

    /**
     * Not null after construction, because the constructor always creates it through
     * updateContactData.
     */
    public ContactData contactData;

    /* Call is incoming */
    public boolean incoming;

    /* Call connection time (Android base time format) */
    public long base;

    /* Call connection time (UNIX format, UTC) */
    public long date;

    /* Call is on secure */
    public boolean secureCallingEnabled;
    public boolean isSecure;
    /**
     * Package-private and read by isMute; it starts false because the constructor never assigns
     * it.
     */
    boolean muted;

    /* The call can be auto answered */
    public boolean autoAnswer;

    /* Call is remotely held */
    public boolean isRemotelyHeld;

    int retryCount;

    int attemptCount;

    public int status;


    /* A handover attempt is in progress */
    public boolean handoverInProgress;

    /**
     * An incoming call with zero duration is logged as missed only while this is false.
     */
    public boolean diverted;

    /**
     * Starts every flag and counter at its default and builds contact data from number and name.
     * For outgoing calls, the dialed number is also kept in originalDialedNumber, which
     * createCallLogEntry prefers over phoneNumber.
     */
    public Call(SipEngine.CallState newState, String number, String name) {
        /* Set new state */
        this.state = newState;


        /* Set default video mode */
        this.videoMode = 0;

        /* Set call direction */
        this.incoming = false;

        /* Update connection time */
        this.base = 0;
        this.date = 0;

        this.autoAnswer = false;

        /* Update contact data */
        this.contactData = null;
        // Creates contactData, which the outgoing branch below dereferences.
        updateContactData(number, name);

        /* Call is not held */
        this.isRemotelyHeld = false;

        /* Call is not on secure */
        this.isSecure = false;
        this.secureCallingEnabled = false;

        this.diverted = false;

        if (newState == SipEngine.CallState.OUTGOING) {

            this.contactData.originalDialedNumber = number;

        }

        this.status = 0;
        this.handoverInProgress = false;

        this.retryCount = 0;
        this.attemptCount = 0;

    }

    /**
     * Reuses an existing call so that its other fields, such as times, direction and
     * originalDialedNumber, survive a state change. Only a null call gets a fresh object, and only
     * on that path is an outgoing dialed number captured.
     */
    public static com.fennora.osmo.cc.Call updateCreateCall(Call call, SipEngine.CallState newState, String number, String name) {
        /* Create Call object if needed */
        if (call == null) {
            call = new Call(newState, number, name);

        } else {
            /* Update call state */
            call.state = newState;
            /* Update call contact data */
            call.updateContactData(number, name);
        }
        return call;
    }


    /**
     * Create a call record in the call log
     *
     * @param context Application context
     */
    public void createCallLogEntry(Context context) {

        ContentValues values = new ContentValues();

        String number = UNKNOWN_NUMBER;
        long now = System.currentTimeMillis();
        boolean missed = false;
        int callLogType = 0;

        // Prefers the number as dialed, then the reported one, else UNKNOWN_NUMBER; each choice is
        // non-empty, so charAt(0) below always has a character to read.
        if (!TextUtils.isEmpty(this.contactData.originalDialedNumber)) {

            number = this.contactData.originalDialedNumber;
        } else if (!TextUtils.isEmpty(this.contactData.phoneNumber)) {

            number = this.contactData.phoneNumber;
        }

        // A leading * or # is doubled before the URI prefix is stripped, e.g. *72 becomes **72 and
        // #31# becomes ##31#.
        if (number.charAt(0) == '*') {
            number = "*" + number;
        } else if (number.charAt(0) == '#') {
            number = "#" + number;
        }

        number = OsmoUriHelper.stripUriPrefix(number);

        values.put(CallLog.Calls.NUMBER, number);

        if (this.date == 0) {

            values.put(CallLog.Calls.DATE, this.date);

        } else {

            values.put(CallLog.Calls.DATE, this.date);
        }

        // A base of 0 means the call never connected and leaves duration at 0. Otherwise the
        // elapsed milliseconds since base are truncated to whole seconds: base 10,000 with
        // elapsedRealtime at 75,400 gives 65.
        long duration = 0;
        /* Get operating system time */
        if (this.base != 0) {
            /* Compute call duration */
            duration = (SystemClock.elapsedRealtime() - this.base) / 1000;
        }

        // Clamps a base that lies later than the current clock reading to zero seconds.
        if (duration < 0) {

            duration = 0;
        }

        values.put(CallLog.Calls.DURATION, duration);

        if (this.incoming) {
            // An answered incoming call shorter than one second also truncates to 0 and is logged
            // as missed unless diverted. Outgoing calls always get the outgoing type, whatever
            // their duration.
            if ((duration == 0) && !this.diverted) {
                missed = true;
                callLogType = CallLog.Calls.MISSED_TYPE;
            } else {
                callLogType = CallLog.Calls.INCOMING_TYPE;
            }
        } else {
            callLogType = CallLog.Calls.OUTGOING_TYPE;
        }

        values.put(CallLog.Calls.TYPE, callLogType);

        // Stays an empty string rather than null when no display name is known.
        String name = "";

        if (!TextUtils.isEmpty(contactData.displayName)) {
            name = contactData.displayName;
        }

        // The database record is written only for SIP-only setups, while the missed-call
        // notification below fires either way.
        if (OsmoService.isSipOnlyConfigured(context)) {
            CallEntity callLog = new CallEntity(now, this.incoming, missed, this.date, name, number, duration);
            //add to db
            CallRoomDatabase db = CallRoomDatabase.getDatabase(context);
            db.insert(callLog);

        }
        if (callLogType == CallLog.Calls.MISSED_TYPE) {
            NotificationHandler.setMissedCallNotification(context, this);
        }
        Log.i("[Call]", "createCallLogEntry() - created call log record for "
                + number
                + ", name "
                + contactData.displayName
                + ", type "
                + contactData.label
                + ", duration "
                + duration
                + ", incoming "
                + this.incoming
                + ", missed "
                + missed
                + ", contact "
                + true
                + ", id "
                + contactData.id);

    }

    /**
     * Check if call is on mute
     *
     * @return True if on mute
     */
    public boolean isMute() {

        return this.muted;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out muted, retryCount and attemptCount.
        return "Call{" +
                "state=" + state +
                ", videoMode=" + videoMode +
                ", contactData=" + contactData +
                ", incoming=" + incoming +
                ", base=" + base +
                ", date=" + date +
                ", secureCallingEnabled=" + secureCallingEnabled +
                ", isSecure=" + isSecure +
                ", autoAnswer=" + autoAnswer +
                ", isRemotelyHeld=" + isRemotelyHeld +
                ", diverted=" + diverted +
                ", status=" + status +
                ", handoverInProgress=" + handoverInProgress +
                '}';
    }

    /**
     * Overwrites the phone number and display name, even with null, and leaves other contact
     * fields such as originalDialedNumber untouched. The holder is created only when it is absent.
     */
    public void updateContactData(String number, String name) {
        if (contactData == null) {

            this.contactData = new ContactData();
        }

        this.contactData.phoneNumber = number;
        this.contactData.displayName = name;
    }

}
