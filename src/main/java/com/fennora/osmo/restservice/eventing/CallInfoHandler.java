/*
 * Rebuilds the shared CallControl state from each call-control snapshot that arrives while
 * eventing is enabled, then tells the app about it. manageEvent is the entry point.
 * processCallInfo wipes the CallControl singleton and stores the raw CallInfo and its permitted
 * services. It then wraps every call and conference in DataCall and DataConference objects and
 * broadcasts either the call-control notification intent or a call-not-available intent.
 */
package com.fennora.osmo.restservice.eventing;

import android.content.Context;
import android.content.Intent;

import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.itemdata.DataCall;
import com.fennora.osmo.restservice.itemdata.DataConference;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.restservice.servlet.Conferencing;

import net.norrilio.webclient.protobuf.callcontrol.Call;
import net.norrilio.webclient.protobuf.callcontrol.CallInfo;
import net.norrilio.webclient.protobuf.callcontrol.Conference;

public class CallInfoHandler {

    private static void processCallInfo(Context App, CallInfo callInfo) {
        // Clearing first means the stored calls, conferences and active call id come only from
        // this event, not from earlier ones.
        CallControl.getInstance().clearAllData();

        // Set callInfo data in CallControl
        CallControl.getInstance().setCallInfo(callInfo);

        if (null != callInfo.getServicePermittedList() && !callInfo.getServicePermittedList().isEmpty()) {
            CallControl.getInstance().setServicePermittedList(callInfo.getServicePermittedList());
        }

        // Null call or conference lists count as zero, so a snapshot with neither leads to the
        // call-not-available broadcast.
        int size = 0;
        if (callInfo.getCallsList() == null) {
            size = 0;
        } else {
            size = callInfo.getCallsList().size();
        }


        int size2 = 0;
        if (callInfo.getConferencesList() == null) {
            size2 = 0;
        } else {
            size2 = callInfo.getConferencesList().size();
        }


        Intent intent = null;
        if (size > 0 || size2 > 0) {
            // Add call info to CallControlData
            if (size > 0) {
                Call calls = null;
                DataCall call = null;
                boolean activeCallSet = false;
                // Every call is added, but activeCallSet keeps activeCallId on the first active
                // one: with calls A (not active), B (active) and C (active), activeCallId becomes
                // B's connection id.
                for (int i = 0; i < size; i++) {
                    calls = callInfo.getCallsList().get(i);
                    call = new DataCall(calls);

                    CallControl.getInstance().addCall(call);

                    // Only the first active call becomes the active call
                    if (call.isActive() && !activeCallSet) {
                        CallControl.getInstance().activeCallId = call.getConnectionId();
                        activeCallSet = true;
                    }
                }
            }

            if (size2 > 0) {
                Conference conferenceInfo = null;
                DataConference conf = null;
                // After all conferences from the event are added, the full conference list is
                // requested from Conferencing once, not once per conference.
                for (int i = 0; i < size2; i++) {
                    conferenceInfo = callInfo.getConferencesList().get(i);
                    conf = new DataConference(conferenceInfo);

                    CallControl.getInstance().addConference(conf);
                }
                // Request all conferences
                Conferencing.getInstance().getAllConferencesList();
            }

            // Get notification intent
            intent = CallControl.getInstance().getCallControlNotification(App);
        } else {
            intent = new Intent("com.torrovo.osmo.action.CALL_NOT_AVAILABLE");
        }
        // The not-available intent is never null, so this check only matters when
        // getCallControlNotification returns null, in which case neither the broadcast nor the UI
        // system notification is sent.
        if (null != intent) {
            App.sendBroadcast(intent);

            CallControl.getInstance().sendUiSystemNotification(App);
        }
    }

    public static void manageEvent(Context App, CallInfo callInfo) {
        if (RestConstants.isEventingEnabled() == true) {
            // Process the event
            processCallInfo(App, callInfo);
        }
    }

}
