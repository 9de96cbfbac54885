package com.fennora.osmo.restservice.servlet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.RestRequest;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.eventing.CallInfoHandler;
import com.fennora.osmo.restservice.itemdata.DataCall;
import com.fennora.osmo.restservice.itemdata.DataConference;
import com.fennora.osmo.util.ClearedConnectionsBundle;
import com.torrovo.osmo.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.norrilio.webclient.protobuf.callcontrol.Call;
import net.norrilio.webclient.protobuf.callcontrol.CallControlAction;
import net.norrilio.webclient.protobuf.callcontrol.CallInfo;
import net.norrilio.webclient.protobuf.callcontrol.DropCall;
import net.norrilio.webclient.protobuf.callcontrol.DropConference;
import net.norrilio.webclient.protobuf.callcontrol.DropConferenceParticipant;
import net.norrilio.webclient.protobuf.callcontrol.GetMailContent;
import net.norrilio.webclient.protobuf.callcontrol.HandoverCall;
import net.norrilio.webclient.protobuf.callcontrol.HoldCall;
import net.norrilio.webclient.protobuf.callcontrol.JoinConference;
import net.norrilio.webclient.protobuf.callcontrol.MailContent;
import net.norrilio.webclient.protobuf.callcontrol.MakeCall;
import net.norrilio.webclient.protobuf.callcontrol.MergeCalls;
import net.norrilio.webclient.protobuf.callcontrol.MuteConferenceParticipant;
import net.norrilio.webclient.protobuf.callcontrol.RetrieveCall;
import net.norrilio.webclient.protobuf.callcontrol.SnapshotCallInfo;
import net.norrilio.webclient.protobuf.callcontrol.TransferCall;
import net.norrilio.webclient.protobuf.callcontrol.UnmuteConferenceParticipant;

/**
 * Singleton that holds call and conference state fed by server events and sends call control
 * actions as REST requests. Reads and writes of the collections take the monitor on this instance.
 */
public class CallControl implements RestResponseListener {

    private static final String LOG_TAG = "[CallControl]";

    /**
     * Vibrator pattern: start delay, then on and off durations in milliseconds. Here that is no
     * delay, 1000 ms on and 1000 ms off. With repeat index -1 it plays once.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    // all calls - key is connection id
    public HashMap<String, DataCall> calls = new HashMap<>(1);

    // all conferences
    public ArrayList<DataConference> conferences = new ArrayList<>(1);

    /**
     * The most recent conference additions, capped at two in addConference and published alongside
     * the conference list.
     */
    public ArrayList<DataConference> allConferenceEventsList = new ArrayList<>();

    // permitted services
    private HashSet<String> servicePermittedSet = new HashSet<>(1);

    // for Move, SST, consultative (transfer / conference) features
    private int outGoingAction = OutgoingAction.EMPTY;

    /**
     * Set only through setCallInfo. alternateCall requires it to be non-null and sends it with the
     * retrieve request.
     */
    private CallInfo callInfo;

    // connection id of the active call
    public String activeCallId;

    // active call
    private final MutableLiveData<DataCall> liveCall = new MutableLiveData<>();

    // active conference
    private final MutableLiveData<Pair<ArrayList<DataConference>, ArrayList<DataConference>>> conferenceLiveData = new MutableLiveData<>();

    // screen share status
    private MutableLiveData<String> screenShareStatus = new MutableLiveData<>();

    /**
     * No Context is stored in a field; the app context is fetched on each use in getAppContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static CallControl sInstance;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static synchronized CallControl getInstance() {
        if (sInstance == null) {
            sInstance = new CallControl();
        }
        return sInstance;
    }

    /**
     * Returns the app {@link Context} for toasts
     *
     * @return
     */
    private Context getAppContext() {
        // The application context is used so toasts do not depend on an Activity.
        return OsmoApplication.getOsmoAppContext();
    }

    /**
     * Private constructor of the singleton class
     */
    private CallControl() {
    }

    /**
     * Get the full permitted services list for the active call
     *
     * @return
     */
    private HashSet<String> getPermittedServicesForActiveCall() {
        // With eventing disabled, callers always see no permitted services.
        if (!RestConstants.isEventingEnabled()) {
            // returns EMPTY list
            return new HashSet<>(1);
        }

        synchronized (this) {
            // When activeCallId is not a key, get returns null, and only the global permitted set
            // is returned.
            return getPermittedServicesForCall(calls.get(activeCallId));
        }
    }

    /**
     * Clears all captured calls.
     */
    private void clearCalls() {
        synchronized (this) {
            Log.d(LOG_TAG, "All calls cleared - no active calls");

            // remove all calls currently in the list
            if (calls != null) {
                calls.clear();
            }

            // Set to "" rather than null. hasActiveCall uses TextUtils.isEmpty, so both mean no
            // active call.
            activeCallId = "";
        }
    }

    /**
     * Clears all captured conferences
     */
    private void clearConferences() {
        synchronized (this) {
            Log.d(LOG_TAG, "All conferences cleared");

            // remove all conferences currently in the list
            if (conferences != null) {
                conferences.clear();
            }
        }
    }

    /**
     * Get the connection ids for the device
     *
     * @param deviceId
     * @return
     */
    @NonNull
    private ArrayList<String> getConnectionIdsForDevice(@NonNull String deviceId) {
        // Device B is matched case-insensitively. Calls with an empty device B or an empty
        // connection id are skipped. Returns an empty list when nothing matches.
        synchronized (this) {
            ArrayList<String> connectionIds = new ArrayList<>();

            if (calls != null && calls.size() > 0) {
                for (DataCall call : calls.values()) {
                    if (call != null && !TextUtils.isEmpty(call.getIntDevB())) {
                        if (deviceId.equalsIgnoreCase(call.getIntDevB())) {
                            if (!TextUtils.isEmpty(call.getConnectionId())) {
                                connectionIds.add(call.getConnectionId());
                            }
                        }
                    }
                }
            }

            return connectionIds;
        }
    }

    @NonNull
    private RestRequest<CallControlAction, CallInfo> createMakeCallRequest(@NonNull List<String> destinations,
                                                                           String sourceNumber) {
        // Create the MakeCall message
        MakeCall makeCall = new MakeCall();
        // Several destinations form an ad hoc conference with no line out and the default title. A
        // single destination leaves both fields unset.
        makeCall.setCalledNumbersList(destinations);

        // Multiple destinations are possible for adhoc conference
        if (destinations.size() > 1) {
            makeCall.setAddLineOut(false);
            makeCall.setTitle(getAppContext().getString(R.string.DefaultAdhocConferenceTitle));
        }

        // A null or empty source lets the server choose the originating device.
        if (!TextUtils.isEmpty(sourceNumber)) {
            // A desired number was configured
            makeCall.setPrefDevice(sourceNumber);
        }

        // Create a call control action
        CallControlAction callControlAction = new CallControlAction();
        callControlAction.setMakeCall(makeCall);

        // Set this call control action as the message data
        RestRequest<CallControlAction, CallInfo> request = new RestRequest<>();
        // Method id 20 marks a call control request. onResponse dispatches on the same value, and
        // every request in this class uses it.
        request.setMethodId(20);
        request.addParameterUserId();
        request.setMessageData(callControlAction);
        request.setResponseClassType(CallInfo.class);
        // Responses come back to onResponse here, which passes a CallInfo to CallInfoHandler.
        request.setRestResponseListener(this);

        return request;
    }

    /**
     * Method to handle response from Execute Action.
     *
     * @param callInfo
     */
    private void handleCallInfo(CallInfo callInfo) {
        CallInfoHandler.manageEvent(getAppContext(), callInfo);
    }

    /**
     * Add the specified call to the list of calls, replacing an entry
     * with the same connection id.
     *
     * @param call the call data
     */
    public void addCall(DataCall call) {
        // Keyed by connection id, so a call with an existing id replaces the earlier entry.
        // postValue delivers later on the main thread; if several values are posted before
        // dispatch, only the last reaches observers.
        synchronized (this) {
            if (calls == null) {
                calls = new HashMap<>(2);
            }

            // add the call to the list.
            calls.put(call.getConnectionId(), call);

            //trigger the live call event
            liveCall.postValue(call);

            Log.d(LOG_TAG, "Added Call (" + call + "), sum " + calls.size());
        }
    }

    /**
     * Add the specified conference to the list of conferences
     *
     * @param conference the conference data
     */
    public void addConference(DataConference conference) {
        // The pair holds the two lists themselves, not copies. An observer that reads them after
        // dispatch sees every change made after this post, including the event-list update below.
        // Conferences are appended without checking for duplicates, so adding the same conference
        // twice stores it twice.
        synchronized (this) {
            if (conferences == null) {
                conferences = new ArrayList<>(1);
            }

            // add the entry to the end of the list
            conferences.add(conference);

            //trigger the live call event
            conferenceLiveData.postValue(new Pair<>(conferences, allConferenceEventsList));

            // keep only the last two conference events
            allConferenceEventsList.add(conference);
            // Keeps at most two entries. After a third add, index 0 is dropped, e.g. [A, B] plus C
            // gives [B, C]. clearConferences and clearAllData leave this list untouched.
            if (allConferenceEventsList.size() > 2) {
                allConferenceEventsList.remove(0);
            }

            Log.d(LOG_TAG, "Conference (" + conference + ") added, sum " + conferences.size());
        }
    }

    /**
     * Clear all calls whose device B matches the specified number
     *
     * @param withoutDevice the device B whose calls are cleared
     * @return the cleared connection ids and whether all calls were cleared
     */
    public ClearedConnectionsBundle allCallsForAndClear(@NonNull String withoutDevice) {
        // Only sends a drop request for each matching connection. The calls map is not changed
        // here. duplicatedCalls is true when every stored call sits on that device, e.g. 2 of 2.
        // It is also true when there are no stored calls, since 0 equals 0. On abort the bundle
        // has an empty cleared list.
        synchronized (this) {
            ClearedConnectionsBundle clearedConnections = new ClearedConnectionsBundle();

            // The list of connection ids to be cleared
            ArrayList<String> destIds;

            // abort if the rest-service is not logged-in or if the numbers are empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(withoutDevice)) {
                Log.e("conference_fragment", "Clear connections aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", number " +
                        (withoutDevice.isEmpty() ? "empty" : withoutDevice));
                clearedConnections.duplicatedCalls = false;
                return clearedConnections;
            }

            // Get all connection ids residing on the specified device
            destIds = getConnectionIdsForDevice(withoutDevice);

            if (destIds.size() > 0) {
                for (Iterator<String> d = destIds.iterator(); d.hasNext(); ) {
                    String destinationId = d.next();

                    // Terminate connection with destinationId
                    clearConnection(destinationId);

                    // Add connection id for clearing
                    clearedConnections.clearedConnections.add(destinationId);
                }
            }

            // Check for duplicated calls
            if (calls != null && destIds.size() == calls.size()) {
                // all calls are duplicated
                clearedConnections.duplicatedCalls = true;
            } else {
                // no duplicated calls
                clearedConnections.duplicatedCalls = false;
            }

            return clearedConnections;
        }
    }

    /**
     * Retrieve the currently held connection while another connection
     * is active, passing the stored call info.
     */
    public void alternateCall() {
        synchronized (this) {
            // Either id may belong to the stored conference rather than a call, because both
            // getters fall back to the first conference.
            String activeConnectionId = getActiveConnectionId();
            String heldConnectionId = getHeldConnectionId();

            // Requires login, an active id, a held id and a callInfo set earlier through
            // setCallInfo. Otherwise nothing is sent and nothing is logged.
            if (RestService.isLoggedIn() && !TextUtils.isEmpty(activeConnectionId) &&
                    !TextUtils.isEmpty(heldConnectionId) && callInfo != null) {

                Log.d(LOG_TAG, "Alternate calls, activeConnectionId=" +
                        activeConnectionId + ", heldConnectionId=" + heldConnectionId);

                // Create a retrieve request for the currently held call
                RetrieveCall retrieveCall = new RetrieveCall();
                retrieveCall.setCallId(heldConnectionId);
                retrieveCall.setCall(callInfo);

                // Create a call control action
                CallControlAction callControlAction = new CallControlAction();
                callControlAction.setRetrieveCall(retrieveCall);

                // Set this call control action as the message data
                RestRequest<CallControlAction, CallInfo> creq = new RestRequest<>();
                creq.setMethodId(20);
                creq.addParameterUserId();
                creq.setMessageData(callControlAction);
                creq.setResponseClassType(CallInfo.class);
                creq.setRestResponseListener(this);

                // Execute the request
                creq.execute();
            }
        }
    }

    /**
     * Clear all calls and conferences from the list
     */
    public void clearAllData() {
        synchronized (this) {
            Log.d(LOG_TAG, "Clear all call-conference connections.");

            // Permissions, calls and conferences are cleared under one lock, so no reader sees a
            // partial reset.
            if (servicePermittedSet != null)
                servicePermittedSet.clear();

            clearCalls();
            clearConferences();
        }
    }

    /**
     * Clear the specified connection id.
     *
     * @param connectionId
     */
    public void clearConnection(String connectionId) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the connection id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(connectionId)) {
                return;
            }

            Log.d(LOG_TAG, "Clear call with id " + connectionId);

            // Create a drop call request
            DropCall dropCall = new DropCall();
            dropCall.setCallId(connectionId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setDropCall(dropCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> creq = new RestRequest<>();
            creq.setMethodId(20);
            creq.addParameterUserId();
            creq.setMessageData(callControlAction);
            creq.setResponseClassType(CallInfo.class);
            creq.setRestResponseListener(this);

            // Execute the request
            creq.execute();
        }
    }

    /**
     * Request for conference related mail content
     *
     * @param conferenceId
     * @param shouldRenew
     * @param listener
     */
    public void conferenceMailContent(String conferenceId, boolean shouldRenew, RestResponseListener listener) {

        synchronized (this) {
            // Abort if the rest-service is not logged-in or if the conference id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(conferenceId)) {
                Log.e("conference_fragment", "Get mail content. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", conference id " +
                        (conferenceId == null ? "null" : "empty"));
                return;
            }

            Log.d("conference_fragment", "Get mail content from conference with id " + conferenceId);

            // Create a get mail content request
            GetMailContent mailContent = new GetMailContent(conferenceId);
            mailContent.setRenewPin(shouldRenew);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setGetMailContent(mailContent);

            // Set this call control action as the message data
            RestRequest<CallControlAction, MailContent> mailRequest = new RestRequest<>();
            mailRequest.setMethodId(20);
            mailRequest.addParameterUserId();
            mailRequest.setMessageData(callControlAction);
            mailRequest.setResponseClassType(MailContent.class);
            // The response goes to the caller's listener. Its content is MailContent, which
            // onResponse here would ignore.
            mailRequest.setRestResponseListener(listener);

            // Execute the request
            mailRequest.execute();
        }

    }

    /**
     * Drops the specified conference
     *
     * @param conferenceId
     */
    public void dropConference(String conferenceId) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the conference id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(conferenceId)) {
                Log.e(LOG_TAG, "Drop conference aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", conference id " +
                        (conferenceId == null ? "null" : "empty"));
                return;
            }

            Log.d(LOG_TAG, "Drop conference with id " + conferenceId);

            // Create a drop conference request
            DropConference deleteconf = new DropConference();
            deleteconf.setConferenceId(conferenceId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setDropConference(deleteconf);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> dcReq = new RestRequest<>();
            dcReq.setMethodId(20);
            dcReq.addParameterUserId();
            dcReq.setMessageData(callControlAction);
            dcReq.setResponseClassType(CallInfo.class);
            dcReq.setRestResponseListener(this);

            // Execute the request
            dcReq.execute();
        }
    }

    /**
     * Drops the specified conference participant
     *
     * @param participantConnectionId
     */
    public void dropConferenceParticipant(String participantConnectionId) {
        synchronized (this) {
            // Abort if the rest-service is not logged-in or if the participant id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(participantConnectionId)) {
                Log.e("call_fragment", "Drop Conference Participant. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", participant id " +
                        (participantConnectionId == null ? "null" : "empty"));
                return;
            }

            Log.d("call_fragment", "Drop Conference Participant with connection id " + participantConnectionId);

            // Create a drop conference participant request
            DropConferenceParticipant mailContent = new DropConferenceParticipant();
            mailContent.setConnectionId(participantConnectionId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setDropConferenceParticipant(mailContent);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> request = new RestRequest<>();
            request.setMethodId(20);
            request.addParameterUserId();
            request.setMessageData(callControlAction);
            // No response class is set, and only the HTTP code is checked. A network error shows
            // no toast for drop, unlike mute and unmute. On success the UI waits for the server
            // event.
            request.setRestResponseListener(new RestResponseListener() {
                @Override
                public boolean onErrorResponse(@NonNull VolleyError volleyError) {
                    return false;
                }

                @Override
                public <T> void onResponse(@NonNull RestResponse<T> response) {
                    int responseCode = response.getHttpResponseCode();

                    if (responseCode != 200) {
                        Toast.makeText(getAppContext(), R.string.participant_disconnect_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Let the event update the UI
                }
            });

            // Execute the request
            request.execute();
        }
    }

    /**
     * Return the current active call.
     * Returns NULL if there is no active call.
     *
     * @return
     */
    public DataCall getActiveCall() {
        // is there an active call?
        if (hasActiveCall()) {
            // Can still return null when activeCallId is set but is not a key in calls, because
            // hasActiveCall only checks that the map is non-empty and the id is non-empty.
            return calls.get(activeCallId);
        }

        // There is no active call.
        return null;
    }

    public LiveData<Pair<ArrayList<DataConference>, ArrayList<DataConference>>> getActiveConference() {
        return conferenceLiveData;
    }

    /**
     * Return the active connection id
     * Active call has precedence to the conference.
     *
     * @return the connection id
     */
    public String getActiveConnectionId() {
        // Precedence: the active call id, then the first conference's id, otherwise null. Always
        // null when eventing is disabled.
        if (!RestConstants.isEventingEnabled()) {
            return null;
        }

        DataConference conference = getExistingConference();

        // is there an active call?
        if (hasActiveCall()) {
            return activeCallId;
        } else if (hasConferences() && conference != null) {
            return conference.getConnectionId();
        }

        // There is no active connection.
        return null;
    }

    /**
     * Returns the active call control Intent. Null can be returned!
     *
     * @return
     */
    public Intent getCallControlNotification(Context context) {

        // Call control is not available in this profile
        if (!RestConstants.isEventingEnabled()) {
            return null;
        }

        // When both a call and a conference exist, the conference block runs second and overwrites
        // the four permission flags. If the conference has a title, it also overwrites the name
        // and number. The call's type extra stays, and CALL_ID still points at the call, so the
        // extras can mix both sources.
        synchronized (this) {
            Bundle extras = new Bundle();
            String callControlUiEventAction = "com.torrovo.osmo.action.CALL_NOT_AVAILABLE";
            DataCall activeCall = getActiveCall();
            DataConference storedConference = getExistingConference();
            String bclipNumber = null;

            // Active call
            if (activeCall != null) {
                callControlUiEventAction = "com.torrovo.osmo.action.CALL_AVAILABLE";

                // Get the current active call's permitted services information
                HashSet<String> permittedServices = getPermittedServicesForActiveCall();

                // Get the permitted services of this active call only
                List<String> sources = activeCall.getPermittedServices();

                // Both handover extras come from the HANDOVER permission. Handover and deflect use
                // the merged set, which includes the global permissions. Transferable looks only
                // at the call's own list, so a global TRANSFER permission does not enable it.
                boolean isMute = permittedServices.contains("HANDOVER");
                boolean isTransferable = sources.contains("TRANSFER");
                boolean isDeflectable = permittedServices.contains("DEFLECT");

                extras.putSerializable("callAvailableType", activeCall.getDevicePositionFacade(context));
                extras.putString("callAvailableName", activeCall.getDisplayName());

                if (!TextUtils.isEmpty(activeCall.getIntDevB())) {
                    bclipNumber = activeCall.getIntDevB();
                    extras.putString("callAvailableNumber", bclipNumber);
                }

                extras.putBoolean("com.torrovo.osmo.extra.SILENTHANDOVERABLE", isMute);
                extras.putBoolean("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", isMute);
                extras.putBoolean("com.torrovo.osmo.extra.TRANSFERABLE", isTransferable);
                extras.putBoolean("com.torrovo.osmo.extra.DEFLECTABLE", isDeflectable);
            }

            if (storedConference != null) {
                callControlUiEventAction = "com.torrovo.osmo.action.CALL_AVAILABLE";

                HashSet<String> permittedServices = getPermittedServicesForConference(storedConference);
                boolean isMute = permittedServices.contains("HANDOVER");
                boolean isTransferable = permittedServices.contains("TRANSFER");
                boolean isDeflectable = permittedServices.contains("DEFLECT");

                if (!TextUtils.isEmpty(storedConference.getTitle())) {
                    bclipNumber = storedConference.getTitle();
                    extras.putString("callAvailableName", bclipNumber);
                    extras.putString("callAvailableNumber", bclipNumber);
                }

                //no need to add call type because it is a conference and it won't have type
                extras.putBoolean("com.torrovo.osmo.extra.SILENTHANDOVERABLE", isMute);
                extras.putBoolean("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", isMute);
                extras.putBoolean("com.torrovo.osmo.extra.TRANSFERABLE", isTransferable);
                extras.putBoolean("com.torrovo.osmo.extra.DEFLECTABLE", isDeflectable);
            }

            // Add the active call connection id to the extras
            extras.putString("com.torrovo.osmo.extra.CALL_ID", getActiveConnectionId());

            extras.putBoolean("com.torrovo.osmo.extra.WEBSOCKET", true);

            // Uses the conference title when a conference is present, since it overwrote
            // bclipNumber. False when neither a number nor a title was captured.
            extras.putBoolean("localOsmoCall",
                    !TextUtils.isEmpty(bclipNumber) && RestConstants.isLocalOsmoCall(bclipNumber));

            extras.putBoolean("com.torrovo.osmo.extra.HUNTEDCALL", false);

            // Building the intent also updates the screen share LiveData as a side effect. UNKNOWN
            // is posted when there is no conference.
            if (storedConference != null) {
                screenShareStatus.postValue(storedConference.getScreenShareState());
            } else {
                screenShareStatus.postValue("UNKNOWN");
            }

            Intent result = new Intent(callControlUiEventAction);
            result.putExtras(extras);

            return result;
        }
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    /**
     * Get the display name for the connection id
     *
     * @param connectionId
     * @return
     */
    public String getDisplayNameFor(String connectionId) {
        synchronized (this) {
            // Any id not found in calls falls back to the first conference's title, even when the
            // id does not match that conference.
            final DataCall call = calls == null ? null : calls.get(connectionId);
            if (call != null) {
                return call.getDisplayName();
            }

            final DataConference conference = getExistingConference();
            if (conference != null) {
                return conference.getTitle();
            }

            return null;
        }
    }

    /**
     * Return the existing conference
     *
     * @return
     */
    public DataConference getExistingConference() {
        if (!RestConstants.isEventingEnabled()) {
            return null;
        }

        synchronized (this) {
            // conferences exist?
            if (hasConferences()) {
                // With several conferences the first added is always chosen.
                if (conferences.size() > 1) {
                    Log.i(LOG_TAG, "More than one conference, we will return the first.");
                }
                // return the first conference
                return conferences.get(0);
            }
        }

        return null;
    }

    /**
     * Returns the HELD connection from the active calls.
     * If there is no HELD call then NULL is returned.
     *
     * @return
     */
    public String getHeldConnectionId() {

        // A held call is preferred over a held conference. getNotActiveCall may return a call that
        // is inactive but not in HOLD; then this falls through to the conference check. Only the
        // first conference is examined.
        DataCall notActiveCall = getNotActiveCall();
        if (notActiveCall != null && "HOLD".equalsIgnoreCase(notActiveCall.getState())) {
            return notActiveCall.getConnectionId();
        }

        // We have no recent inactive call, let's search for the active conference
        DataConference conference = getExistingConference();
        if (conference != null && "HOLD".equalsIgnoreCase(conference.getState())) {
            return conference.getConnectionId();
        }

        return null;
    }

    public LiveData<DataCall> getLiveCall() {
        return liveCall;
    }

    /**
     * Find the not active call
     *
     * @return
     */
    public DataCall getNotActiveCall() {
        synchronized (this) {
            if (calls != null && calls.size() > 0) {
                for (DataCall call : calls.values()) {
                    // Test for a not active or held call
                    if (call != null) {
                        // Matches a call that is not active or that is in HOLD state. With several
                        // matches, the one returned depends on HashMap iteration order, which is
                        // unspecified.
                        if (!call.isActive() || "HOLD".equalsIgnoreCase(call.getState())) {
                            return call;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the call or conference number for the connection
     *
     * @param connectionId
     * @return
     */
    public String getNumberFor(String connectionId) {
        synchronized (this) {
            final DataCall call = calls == null ? null : calls.get(connectionId);
            if (call != null) {
                return call.getIntDevB();
            }

            // Same fallback as getDisplayNameFor: an unknown id yields the first conference's
            // title.
            final DataConference conference = getExistingConference();
            if (conference != null) {
                return conference.getTitle();
            }

            return null;
        }
    }

    /**
     * Get the current outGoingAction value
     *
     * @return
     */
    public int getOutGoingAction() {
        return outGoingAction;
    }

    /**
     * Get the full permitted services set
     *
     * @return
     */
    public HashSet<String> getPermittedServices() {
        synchronized (this) {
            if (servicePermittedSet == null) {
                servicePermittedSet = new HashSet<>(1);
            }
            // Returns the stored set itself, not a copy. Changes made by the caller alter the
            // global permissions used by every merge.
            return servicePermittedSet;
        }
    }

    /**
     * Get the full permitted services list for the specified call
     *
     * @param call
     * @return
     */
    public HashSet<String> getPermittedServicesForCall(DataCall call) {
        if (!RestConstants.isEventingEnabled()) {
            // returns EMPTY list
            return new HashSet<>(1);
        }

        synchronized (this) {
            if (servicePermittedSet == null) {
                servicePermittedSet = new HashSet<>(1);
            }

            // Capacity is the sum of both sizes, e.g. 3 global + 2 from the call gives 5. The
            // union may hold fewer because duplicates collapse. The result is a new set, so
            // callers can change it without touching stored state.
            int size = servicePermittedSet.size();
            List<String> storedList = null;
            if (call != null && call.getPermittedServices() != null) {
                storedList = call.getPermittedServices();
                size += storedList.size();
            }

            HashSet<String> fullPermittedSet = new HashSet<>(size);
            if (storedList != null) {
                fullPermittedSet.addAll(storedList);
            }
            fullPermittedSet.addAll(servicePermittedSet);

            return fullPermittedSet;
        }
    }

    /**
     * Get the full permitted services list for the specified conference
     *
     * @param conference
     * @return
     */
    public HashSet<String> getPermittedServicesForConference(DataConference conference) {
        if (!RestConstants.isEventingEnabled()) {
            // returns EMPTY list
            return new HashSet<>(1);
        }

        synchronized (this) {
            if (servicePermittedSet == null) {
                servicePermittedSet = new HashSet<>(1);
            }

            // Same union as for calls, built from the conference's own permitted set plus the
            // global set.
            int size = servicePermittedSet.size();
            HashSet<String> storedList = null;
            if (conference != null && conference.getServicePermittedList() != null) {
                storedList = conference.getServicePermittedList();
                size += storedList.size();
            }

            HashSet<String> fullPermittedSet = new HashSet<>(size);
            if (storedList != null) {
                fullPermittedSet.addAll(storedList);
            }
            fullPermittedSet.addAll(servicePermittedSet);

            return fullPermittedSet;
        }
    }

    public LiveData<String> getScreenShareStatusString() {
        return screenShareStatus;
    }

    /**
     * Handover the specified call
     *
     * @param connectionId the call to handover    -     i/p
     * @param deviceB      the handover destination -     i/p
     */
    public void handoverTo(String connectionId, String deviceB) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the connection id or destination is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(connectionId) ||
                    TextUtils.isEmpty(deviceB)) {
                return;
            }

            Log.d(LOG_TAG, "Handover " + connectionId + " to " + deviceB);

            // Create a handover request
            HandoverCall handoverCall = new HandoverCall();
            handoverCall.setCallId(connectionId);
            handoverCall.setHandOverTo(deviceB);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setHandoverCall(handoverCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> creq = new RestRequest<>();
            creq.setMethodId(20);
            creq.addParameterUserId();
            creq.setMessageData(callControlAction);
            creq.setResponseClassType(CallInfo.class);
            creq.setRestResponseListener(this);

            // Execute the request
            creq.execute();
        }
    }

    /**
     * Returns true if there is an active call in the stored calls list
     *
     * @return
     */
    public boolean hasActiveCall() {
        if (!RestConstants.isEventingEnabled()) {
            return false;
        }

        synchronized (this) {
            // calls exist and the activeId is set?
            if ((calls != null) && (calls.size() > 0)) {
                if (!TextUtils.isEmpty(activeCallId)) {
                    return true;
                }
            }
        }

        // There is no active call.
        return false;
    }

    /**
     * Verifies if there is an active connection of any type in backend
     *
     * @return
     */
    public boolean hasActiveConnection() {
        if (!RestConstants.isEventingEnabled()) {
            return false;
        }

        synchronized (this) {
            // Check for an active call or any conference
            if (hasActiveCall() || hasConferences()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when we have calls or conferences
     *
     * @return
     */
    public boolean hasAnyConnection() {
        if (!RestConstants.isEventingEnabled()) {
            return false;
        }

        synchronized (this) {
            return ((calls != null && calls.size() > 0) || (conferences != null && conferences.size() > 0));
        }
    }

    /**
     * Returns true if there are any conference(s)
     *
     * @return
     */
    public boolean hasConferences() {
        if (!RestConstants.isEventingEnabled()) {
            return false;
        }
        synchronized (this) {
            return (conferences != null) && (conferences.size() > 0);
        }
    }

    public boolean hasMultipleConnections() {
        if (!RestConstants.isEventingEnabled()) {
            return false;
        }
        synchronized (this) {
            // Calls and conferences are counted together, e.g. 1 call + 1 conference gives 2 and
            // returns true; a single call alone returns false.
            return (calls != null ? calls.size() : 0) + (conferences != null ? conferences.size() : 0) > 1;
        }
    }

    /**
     * Instruct the REST system to put the specified connection id on hold
     *
     * @param connectionId the connection id
     */
    public void holdCall(String connectionId) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the connection id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(connectionId)) {
                return;
            }

            Log.d(LOG_TAG, "Hold the call with id " + connectionId);

            // Create a hold call request
            HoldCall holdCall = new HoldCall();
            holdCall.setCallId(connectionId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setHoldCall(holdCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> creq = new RestRequest<>();
            creq.setMethodId(20);
            creq.addParameterUserId();
            creq.setMessageData(callControlAction);
            creq.setResponseClassType(CallInfo.class);
            creq.setRestResponseListener(this);

            // Execute the request
            creq.execute();
        }
    }

    /**
     * Verifies if the EXISTING conference is on hold, or not
     *
     * @return
     */
    public boolean isConferenceHeld() {
        DataConference storedConference = getExistingConference();

        // Only the first conference's state is considered.
        return storedConference != null && "HOLD".equalsIgnoreCase(storedConference.getState());
    }

    /**
     * Verifies whether a connectionId corresponds to a conference or not
     *
     * @param connectionId
     * @return
     */
    public boolean isConnectionIdConference(String connectionId) {
        DataConference conference = getExistingConference();

        // Call should not contain the connectionId, and conference should correspond to the connectionId
        return (calls == null || !calls.containsKey(connectionId)) && conference != null && connectionId.equalsIgnoreCase(conference.getConnectionId());
    }

    /**
     * Returns TRUE when any call control request is in-progress.
     *
     * @return
     */
    public boolean isOnProgressCallControlRequest() {
        return outGoingAction != OutgoingAction.EMPTY;
    }

    /**
     * Returns TRUE when Consultative(Transfer/Conference) request is the progress
     *
     * @return
     */
    public boolean isOnProgressConsultRequest() {
        return outGoingAction == OutgoingAction.CC_ACTIVE_CONSULTATION_REQUEST ||
                outGoingAction == OutgoingAction.CC_HELD_CONSULTATION_REQUEST;
    }

    /**
     * Returns TRUE when a Deflect request is in-progress.
     *
     * @return
     */
    public boolean isOnProgressDeflectRequest() {
        return outGoingAction == OutgoingAction.CC_ACTIVE_DEFLECT_REQUEST;
    }

    /**
     * Returns TRUE when an SST or consultation request on a held connection is in-progress.
     *
     * @return
     */
    public boolean isOnProgressHeldAction() {
        // The held variants 12 and 14 differ from the active ones 2 and 4. Each check compares
        // exact values, so a new constant must be added to every matching check.
        return outGoingAction == OutgoingAction.CC_HELD_SST_REQUEST ||
                outGoingAction == OutgoingAction.CC_HELD_CONSULTATION_REQUEST;
    }

    /**
     * Returns TRUE when a Move request is in-progress.
     *
     * @return
     */
    public boolean isOnProgressMoveRequest() {
        return outGoingAction == OutgoingAction.CC_MOVE_CALL;
    }

    /**
     * Returns TRUE when SST request is in-progress.
     *
     * @return
     */
    public boolean isOnProgressSSTRequest() {
        return outGoingAction == OutgoingAction.CC_ACTIVE_SST_REQUEST ||
                outGoingAction == OutgoingAction.CC_HELD_SST_REQUEST;
    }

    /**
     * Join (Switch to) the specified conference
     *
     * @param conferenceId
     */
    public void joinConference(String conferenceId) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the conference id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(conferenceId)) {
                Log.e(LOG_TAG, "Join conference aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", conference id " +
                        (conferenceId == null ? "null" : "empty"));

                return;
            }

            Log.d(LOG_TAG, "Join conference with id " + conferenceId);

            // Create a join conference request
            JoinConference recoverConf = new JoinConference();
            recoverConf.setConferenceId(conferenceId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setJoinConference(recoverConf);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> rcReq = new RestRequest<>();
            rcReq.setMethodId(20);
            rcReq.addParameterUserId();
            rcReq.setMessageData(callControlAction);
            rcReq.setResponseClassType(CallInfo.class);
            rcReq.setRestResponseListener(this);

            // Execute the request
            rcReq.execute();
        }
    }

    /**
     * Verify logoff event
     */
    public void logoff() {
        // Only calls, conferences and permissions are cleared. outGoingAction, callInfo, the
        // screen share status and allConferenceEventsList keep their values.
        synchronized (this) {
            Log.i(LOG_TAG, "Clear everything due to logoff.");

            // Require clearing everything
            clearAllData();
        }
    }

    /**
     * Create and launch a call.<br/>if the REST service is not logged-in the call is not launched
     *
     * @param destination
     */
    public void makeCall(String destination) {
        synchronized (this) {

            // abort if the rest-service is not logged-in or if the destination is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(destination)) {
                Log.e(LOG_TAG, "Make call aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", target " +
                        (destination == null ? "null" : "empty"));
                return;
            }

            Log.d(LOG_TAG, "Make call to " + destination);

            // Create and execute the request
            RestRequest<CallControlAction, CallInfo> creq = createMakeCallRequest(Collections.singletonList(destination), null);
            creq.execute();
        }
    }

    /**
     * Create a call merge request for the connections specified
     */
    public void mergeCalls() {
        synchronized (this) {
            // Get the currently active and hold call ids
            String activeConnectionId = getActiveConnectionId();
            String heldConnectionId = getHeldConnectionId();

            // abort if the rest-service is not logged-in or if a connection id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(activeConnectionId) || TextUtils.isEmpty(heldConnectionId)) {
                Log.e(LOG_TAG, "Merge call aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", active connection id " +
                        (activeConnectionId == null ? "null" : "empty") + " held connection id " +
                        (heldConnectionId == null ? "null" : "empty"));

                return;
            }

            Log.d(LOG_TAG, "Merge connection ids (" + activeConnectionId + ", " + heldConnectionId + ")");

            // A synthetic Call is built for the held connection. It is marked HOLD and incoming on
            // the user's own device, with DEFLECT as its only permitted service, and sent with the
            // merge request.
            final String metaDevA = RestUser.getInstance().getUserId();

            // Get and fill servicePermittedList for DataCall
            Call dataCall = new Call();
            dataCall.setConnectionId(heldConnectionId);
            dataCall.setState("HOLD");
            dataCall.setDirection("IN");
            dataCall.setDevice(metaDevA);
            dataCall.setActive(true);
            dataCall.setVisible(true);
            dataCall.setServicePermittedList(Collections.singletonList("DEFLECT"));

            // Add call(DataCall) to CallInfo List
            CallInfo allCallInfo = new CallInfo();
            allCallInfo.setCallsList(Collections.singletonList(dataCall));

            // Create a merge call request
            MergeCalls mergeCall = new MergeCalls();
            mergeCall.setActiveCallId(activeConnectionId);
            mergeCall.setHeldCallId(heldConnectionId);
            mergeCall.setCall(allCallInfo);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setMergeCalls(mergeCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> mcReq = new RestRequest<>();
            mcReq.setMethodId(20);
            mcReq.addParameterUserId();
            mcReq.setMessageData(callControlAction);
            mcReq.setResponseClassType(CallInfo.class);
            mcReq.setRestResponseListener(this);

            // Execute the request
            mcReq.execute();
        }
    }

    /**
     * Mute/disable Participant
     *
     * @param participantConnectionId
     */
    public void muteConferenceParticipant(String participantConnectionId) {
        synchronized (this) {
            // Abort if the rest-service is not logged-in or if the participant id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(participantConnectionId)) {
                Log.e("call_fragment", "Mute Conference Participant. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", participant id " +
                        (participantConnectionId == null ? "null" : "empty"));
                return;
            }

            Log.d("call_fragment", "Mute Conference Participant with connection id " + participantConnectionId);

            // Create a mute conference participant request
            MuteConferenceParticipant muteConferenceParticipant = new MuteConferenceParticipant();
            muteConferenceParticipant.setConnectionId(participantConnectionId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setMuteConferenceParticipant(muteConferenceParticipant);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> request = new RestRequest<>();
            request.setMethodId(20);
            request.addParameterUserId();
            request.setMessageData(callControlAction);
            // No response class is set. Both a network error and a non-200 response show the
            // failure toast.
            request.setRestResponseListener(new RestResponseListener() {
                @Override
                public boolean onErrorResponse(@NonNull VolleyError volleyError) {
                    Toast.makeText(getAppContext(), R.string.participant_mute_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }

                @Override
                public <T> void onResponse(@NonNull RestResponse<T> response) {
                    int responseCode = response.getHttpResponseCode();

                    if (responseCode != 200) {
                        Toast.makeText(getAppContext(), R.string.participant_mute_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Let the event update the UI
                }
            });

            // Execute the request
            request.execute();
        }
    }

    @Override
    public boolean onErrorResponse(@NonNull VolleyError error) {
        return false;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onResponse(@NonNull RestResponse response) {
        int methodId = response.getMethodId();
        Object responseContent = response.getResponseContent();

        // Only a CallInfo under method 20 is handled. Any other content type for method 20 is
        // ignored without logging.
        switch (methodId) {
            // methodId 20 = CallControl
            case 20:
                // process CallInfo from the REST-UC server
                if (responseContent instanceof CallInfo) {
                    handleCallInfo((CallInfo) responseContent);
                }
                break;
            default:
                Log.e(LOG_TAG, "ERROR. there is no handling for " + RestConstants.getMethodTextForMethodID(methodId) + " responses.");
                break;
        }
    }

    /**
     * Prints all entries from the Connection Table to the log.
     * (helps debugging).
     */
    public void printConnectionsToLog() {
        Log.d(LOG_TAG, "Connection Table Dump");

        synchronized (this) {
            if (calls != null && calls.size() > 0) {
                for (Iterator<DataCall> i = calls.values().iterator(); i.hasNext(); ) {
                    DataCall tmpCall = i.next();
                    Log.d(LOG_TAG, "-- Call: " + tmpCall);
                }
            } else {
                Log.d(LOG_TAG, "-- NO Calls");
            }
            if (conferences != null && conferences.size() > 0) {
                for (Iterator<DataConference> i = conferences.iterator(); i.hasNext(); ) {
                    DataConference tmpConference = i.next();
                    Log.d(LOG_TAG, "-- Conference: " + tmpConference);
                }
            } else {
                Log.d(LOG_TAG, "-- NO Conferences");
            }
        }
    }

    /**
     * Reset the out-going action variable.
     */
    public void resetOutGoingAction() {
        // Nothing here resets the action automatically. Callers must reset it when an action ends,
        // or every isOnProgress check stays true.
        outGoingAction = OutgoingAction.EMPTY;
    }

    /**
     * Instruct the REST system to retrieve the specified call id
     *
     * @param connectionId
     */
    public void retrieveCall(String connectionId) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the connection id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(connectionId)) {
                return;
            }

            Log.d(LOG_TAG, "Retrieve the call with id " + connectionId);

            // Create a retrieve action
            RetrieveCall retrieveCall = new RetrieveCall();
            retrieveCall.setCallId(connectionId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setRetrieveCall(retrieveCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> creq = new RestRequest<>();
            creq.setMethodId(20);
            creq.addParameterUserId();
            creq.setMessageData(callControlAction);
            creq.setResponseClassType(CallInfo.class);
            creq.setRestResponseListener(this);

            // Execute the request
            creq.execute();
        }
    }

    /**
     * Vibrate for an incoming alerting call or an alerting conference, otherwise stop vibrating
     */
    public void sendUiSystemNotification(Context context) {
        DataCall storedCall = getActiveCall();
        DataConference storedConference = getExistingConference();
        Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            // Vibrates only for an active, alerting, incoming call or for an alerting first
            // conference. Any other state cancels, so calling this after each change stops
            // vibration once alerting ends.
            if ((storedCall != null && storedCall.isActive() && "ALERTING".equalsIgnoreCase(storedCall.getState()) && "IN".equalsIgnoreCase(storedCall.getDirection())) ||
                    (storedConference != null && "ALERTING".equalsIgnoreCase(storedConference.getState()))) {
                vibrator.vibrate(VIBRATE_PATTERN, -1);
            } else {
                vibrator.cancel();
            }
        }
    }

    /**
     * Sets the CallInfo received from the server
     *
     * @param callInfo
     */
    public void setCallInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    /**
     * Set the current outGoingAction value
     *
     * @param outGoingAction
     */
    public void setOutGoingAction(@OutgoingAction int outGoingAction) {
        this.outGoingAction = outGoingAction;
    }

    /**
     * postValue may be called from any thread; observers receive the value on the main thread.
     */
    public void setScreenShareStatusString(String screenShareStatusString) {
        screenShareStatus.postValue(screenShareStatusString);
    }

    /**
     * Synchronize the stored permitted set to the specified list
     *
     * @param servicePermittedList
     */
    public void setServicePermittedList(List<String> servicePermittedList) {
        synchronized (this) {
            // Replace the stored permitted set with the specified list
            if (servicePermittedSet != null) {
                servicePermittedSet.clear();
            } else {
                servicePermittedSet = new HashSet<>();
            }
            // The stored set's contents are replaced, not the set object, so references from
            // getPermittedServices see the new values. servicePermittedList must not be null.
            servicePermittedSet.addAll(servicePermittedList);
        }
    }

    /**
     * SST the specified call
     *
     * @param connectionId the call to transfer    -     i/p
     * @param deviceB      the transfer destination -     i/p
     */
    public void singleStepTransferCall(String connectionId, String deviceB) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the connection id or destination is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(connectionId)
                    || TextUtils.isEmpty(deviceB))
                return;

            Log.d(LOG_TAG, "Transfer (SST) " + connectionId + " to " + deviceB);

            // Create and fill a transfer request
            TransferCall transferCall = new TransferCall();
            transferCall.setCallId(connectionId);
            transferCall.setTransferTo(deviceB);
            // an empty CallInfo is attached
            transferCall.setCall(new CallInfo());

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setTransferCall(transferCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> tReq = new RestRequest<>();
            tReq.setMethodId(20);
            tReq.addParameterUserId();
            tReq.setMessageData(callControlAction);
            tReq.setResponseClassType(CallInfo.class);
            tReq.setRestResponseListener(this);

            // Execute the request
            tReq.execute();
        }
    }

    public void snapshotCallInfo() {
        synchronized (this) {
            if (!RestService.isLoggedIn()) {
                return;
            }

            // Asks the server for the full current call state. The CallInfo reply goes through
            // onResponse to CallInfoHandler.
            Log.i("[CallControl]", "Request for a snapshot state!");

            // Create a snapshot request
            SnapshotCallInfo snapshotCallInfo = new SnapshotCallInfo();

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setSnapshotCallInfo(snapshotCallInfo);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> scReq = new RestRequest<>();
            scReq.setMethodId(20);
            scReq.addParameterUserId();
            scReq.setMessageData(callControlAction);
            scReq.setResponseClassType(CallInfo.class);
            scReq.setRestResponseListener(this);

            // Execute the request
            scReq.execute();
        }
    }

    /**
     * Transfer the call as deflect to the destination
     *
     * @param connectionId the call to transfer      -     i/p
     * @param deviceB      the transfer destination   -     i/p
     */
    public void transferAsDeflectTo(String connectionId, String deviceB) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the connection id or destination is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(connectionId)
                    || TextUtils.isEmpty(deviceB))
                return;

            Log.d(LOG_TAG, "Transfer " + connectionId + " as deflect to " + deviceB);

            // Same synthetic Call pattern as mergeCalls, but the state is ALERTING, since deflect
            // applies to a ringing incoming call.
            final String metaDevA = RestUser.getInstance().getUserId();

            // Get and fill servicePermittedList for DataCall
            Call dataCall = new Call();
            dataCall.setConnectionId(connectionId);
            dataCall.setState("ALERTING");
            dataCall.setDirection("IN");
            dataCall.setDevice(metaDevA);
            dataCall.setActive(true);
            dataCall.setVisible(true);
            dataCall.setServicePermittedList(Collections.singletonList("DEFLECT"));

            // Add call(DataCall) to CallInfo List
            CallInfo allCallInfo = new CallInfo();
            allCallInfo.setCallsList(Collections.singletonList(dataCall));

            // Create and fill a transfer request
            TransferCall transferCall = new TransferCall();
            transferCall.setCallId(connectionId);
            transferCall.setTransferTo(deviceB);
            transferCall.setCall(allCallInfo);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setTransferCall(transferCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> tReq = new RestRequest<>();
            tReq.setMethodId(20);
            tReq.addParameterUserId();
            tReq.setMessageData(callControlAction);
            tReq.setResponseClassType(CallInfo.class);
            tReq.setRestResponseListener(this);

            // Execute the request
            tReq.execute();
        }
    }

    /**
     * Instruct the REST system to transfer the consultative and first CC call
     */
    public void transferWhileConsultTransfer() {
        synchronized (this) {
            String activeConnectionId = getActiveConnectionId();
            String heldConnectionId = getHeldConnectionId();

            // abort if the rest-service is not logged-in or if a connection id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(activeConnectionId) || TextUtils.isEmpty(getHeldConnectionId())) {
                Log.e(LOG_TAG, "Consultation transfer aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", active connection id " +
                        (activeConnectionId == null ? "null" : "empty") + " held connection id " +
                        (heldConnectionId == null ? "null" : "empty"));
                return;
            }

            Log.d(LOG_TAG, "Transfer " + heldConnectionId + " while consult call with id " + activeConnectionId);

            // Create a transfer request
            TransferCall transferCall = new TransferCall();
            // The active connection is transferred to the held connection's id, not to a dialled
            // number.
            transferCall.setCallId(activeConnectionId);
            transferCall.setTransferTo(heldConnectionId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setTransferCall(transferCall);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> tReq = new RestRequest<>();
            tReq.setMethodId(20);
            tReq.addParameterUserId();
            tReq.setMessageData(callControlAction);
            tReq.setResponseClassType(CallInfo.class);
            tReq.setRestResponseListener(this);

            // Execute the request
            tReq.execute();
        }
    }

    /**
     * UnMute/Enable Participant
     *
     * @param participantConnectionId
     */
    public void unmuteConferenceParticipant(String participantConnectionId) {
        synchronized (this) {
            // Abort if the rest-service is not logged-in or if the participant id is empty
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(participantConnectionId)) {
                Log.e("call_fragment", "Unmute Conference Participant. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", participant id " +
                        (participantConnectionId == null ? "null" : "empty"));
                return;
            }

            Log.d("call_fragment", "Unmute Conference Participant with connection id " + participantConnectionId);

            // Create an unmute conference participant request
            UnmuteConferenceParticipant unmuteConferenceParticipant = new UnmuteConferenceParticipant();
            unmuteConferenceParticipant.setConnectionId(participantConnectionId);

            // Create a call control action
            CallControlAction callControlAction = new CallControlAction();
            callControlAction.setUnmuteConferenceParticipant(unmuteConferenceParticipant);

            // Set this call control action as the message data
            RestRequest<CallControlAction, CallInfo> request = new RestRequest<>();
            request.setMethodId(20);
            request.addParameterUserId();
            request.setMessageData(callControlAction);
            // Same handling as mute: both an error and a non-200 response show a toast.
            request.setRestResponseListener(new RestResponseListener() {
                @Override
                public boolean onErrorResponse(@NonNull VolleyError volleyError) {
                    Toast.makeText(getAppContext(), R.string.participant_unmute_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }

                @Override
                public <T> void onResponse(@NonNull RestResponse<T> response) {
                    int responseCode = response.getHttpResponseCode();

                    if (responseCode != 200) {
                        Toast.makeText(getAppContext(), R.string.participant_unmute_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Let the event update the UI
                }
            });

            // Execute the request
            request.execute();
        }
    }

    /**
     * Let's create a call starting from a group of numbers. If more than one is specified, consider it
     * as an adhoc conference
     *
     * @param destinations  A list of recipients to include in the call
     * @param sourceNumber  A non-mandatory param that in case is passed it will be the preferred device
     *                      for the call, otherwise it will leave REST-UC choose.
     * @return true when the request was sent
     */
    public boolean makeCall(List<String> destinations, String sourceNumber) {
        synchronized (this) {
            // abort if the rest-service is not logged-in or if the destination is empty
            // The destinations parameter is mandatory, the preferDevice is not.
            if (!RestService.isLoggedIn()) {
                Log.e(LOG_TAG, "Make call aborted. REST-UC is logged-out");
                return false;
            }

            // A null or empty list aborts. Individual entries are not checked for emptiness.
            if (destinations == null || destinations.size() == 0) {
                Log.e(LOG_TAG, "Destinations is empty");
                return false;
            }

            // Joined only for the log, e.g. ["100", "200"] gives "100, 200".
            Object[] objArray = destinations.toArray();
            String result = TextUtils.join(", ", objArray);

            Log.d(LOG_TAG, "Make call to " + result + " from " +
                    (!TextUtils.isEmpty(sourceNumber) ? sourceNumber : "empty"));

            // Create and execute the request
            RestRequest<CallControlAction, CallInfo> creq = createMakeCallRequest(destinations, sourceNumber);
            creq.execute();
            return true;
        }
    }

    /**
     * Call control's all possible out-going actions with descriptive constants
     * Applies for Active Call, Active Conference and Held Call, Held Conference
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OutgoingAction {
        /**
         * SOURCE retention means the annotation exists only for tools. At run time these are plain
         * ints, and setOutGoingAction stores any value it receives.
         */
        int EMPTY = 0;
        int CC_MOVE_CALL = 1;
        int CC_ACTIVE_SST_REQUEST = 2;
        int CC_ACTIVE_DEFLECT_REQUEST = 3;
        int CC_ACTIVE_CONSULTATION_REQUEST = 4;
        int CC_HELD_SST_REQUEST = 12;
        int CC_HELD_CONSULTATION_REQUEST = 14;
    }
}
