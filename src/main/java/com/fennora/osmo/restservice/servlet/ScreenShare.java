/*
 * Tracks screen sharing for the current call through one shared instance that sends two REST
 * requests and is also their listener. getActiveScreenShare (method 91) asks the server for the
 * share in progress, and onResponse hands a created, running or presenter-modified share to
 * notifyScreenShare. notifyScreenShare keeps the share's conference in confId121 and sets the
 * call's screen share status when the share belongs to the current conference or there is none.
 * createWebRtcAccount (method 90) posts a screen-share account request whose answer is only
 * logged. Neither request is sent when not logged in.
 */
package com.fennora.osmo.restservice.servlet;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestRequest;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.itemdata.DataConference;

import net.norrilio.webclient.protobuf.callcontrol.AddWebRtcAccount;
import net.norrilio.webclient.protobuf.callcontrol.ScreenShareConference;
import net.norrilio.webclient.protobuf.callcontrol.ScreenSharingState1To1;
import net.norrilio.webclient.protobuf.callcontrol.WebRtcAccount;

/**
 * Screen sharing of the current call: the ScreenSharing events and the active-share query (91)
 * report a share, which sets the status that the call screen shows ("STARTED"); createWebRtcAccount
 * (90) asks the server for a share of this user in the given conference.
 */
public class ScreenShare implements RestResponseListener {
    private static ScreenShare instance;

    private final String logTag = "[ScreenShare]";

    /**
     * Conference of the share last reported for this call; a 1-to-1 call's share has a conference
     * of its own.
     */
    private String confId121 = "";

    private ScreenShare() {
    }

    /**
     * Synchronized on the class, so two first callers get the same instance.
     */
    public static synchronized ScreenShare getInstance() {
        if (instance == null) {
            instance = new ScreenShare();
        }
        return instance;
    }

    /**
     * Empty until notifyScreenShare accepts a share; no method here resets it.
     */
    public String getConfId121() {
        return confId121;
    }

    /**
     * A share started in the conference of the current call, or, without a conference, in the 1-to-1
     * call.
     */
    public void notifyScreenShare(String conferenceId) {
        DataConference conference = CallControl.getInstance().getExistingConference();
        // With conference "A", a share in "A" counts and one in "B" is ignored. With no
        // conference, or one with an empty id, any share counts. A null conferenceId while a
        // conference is set fails equals and is ignored.
        boolean isInside = conference == null || TextUtils.isEmpty(conference.getConfID())
                || conference.getConfID().equals(conferenceId);
        Log.d(logTag, "notifyScreenShare " + conferenceId + " for this call: " + isInside);
        if (isInside) {
            confId121 = conferenceId;
            CallControl.getInstance().setScreenShareStatusString("STARTED");
        }
    }

    public void getActiveScreenShare() {
        // Synchronized with createWebRtcAccount, so requests are built one at a time; the answer
        // arrives later in onResponse or onErrorResponse.
        synchronized (this) {
            if (!RestService.isLoggedIn()) return;
            RestRequest<Object, ScreenShareConference> request = new RestRequest<>();
            request.setHttpMethod(Method.GET);
            request.setMethodId(91);
            request.addParameterUserId();
            request.setResponseClassType(ScreenShareConference.class);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    public void createWebRtcAccount(String firstName, String lastName, String conferenceId) {
        synchronized (this) {
            if (!RestService.isLoggedIn()) return;
            AddWebRtcAccount account = new AddWebRtcAccount();
            account.setScreenShare(true);
            account.setFirstName(firstName);
            account.setLastName(lastName);
            account.setConferenceId(conferenceId);

            RestRequest<AddWebRtcAccount, WebRtcAccount> request = new RestRequest<>();
            request.setHttpMethod(Method.POST);
            request.setMethodId(90);
            request.addParameterUserId();
            request.setMessageData(account);
            request.setResponseClassType(WebRtcAccount.class);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    @Override
    public boolean onErrorResponse(@NonNull VolleyError volleyError) {
        Log.w(logTag, "request failed: " + volleyError);
        return false;
    }

    @Override
    public void onResponse(@NonNull RestResponse response) {
        Object content = response.getResponseContent();
        // Only a 200 answer to method 91 whose content is a ScreenShareConference is used; any
        // other code or content is dropped without a log.
        if (response.getMethodId() == 91 && response.getHttpResponseCode() == 200
                && content instanceof ScreenShareConference) {
            ScreenShareConference share = (ScreenShareConference) content;
            String state = share.getState();
            // Any other state, null included, leaves the status and confId121 as they are.
            if (ScreenSharingState1To1.CREATED.equals(state) || ScreenSharingState1To1.RUNNING.equals(state)
                    || ScreenSharingState1To1.PRESENTER_MODIFIED.equals(state)) {
                notifyScreenShare(share.getConferenceId());
            }
        } else if (response.getMethodId() == 90) {
            Log.d(logTag, "WebRTC account answer " + response.getHttpResponseCode());
        }
    }
}
