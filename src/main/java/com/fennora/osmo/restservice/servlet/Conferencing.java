/*
 * Keeps one shared instance that requests conference data over REST and publishes the results as
 * LiveData for observers. getAllConferencesList and removeConference register this object as
 * listener, so their replies reach onResponse; it resets the state lists and, on a 200
 * ConferenceResult, distributeConferences sorts the items by state and pushes each group to its
 * LiveData. getConferenceData with no listener also lands in onResponse, which turns the viewer
 * URL into the screen-share URL. The request builders lock on the instance while building and
 * sending.
 */
package com.fennora.osmo.restservice.servlet;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestRequest;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.responsedata.ConferenceResult;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import net.norrilio.webclient.protobuf.callcontrol.ConferenceData;

public class Conferencing implements RestResponseListener {
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still share one
	 * object.
	 */
	private static Conferencing instance;

	private final String logTag = "[Conferencing]";

	public static final String CONF_ID = "conf-id";

	/**
	 * The first four hold the lists from the latest successful distributeConferences; they keep
	 * their old values when a request fails.
	 */
	private MutableLiveData<List<ConferenceData>> activeConferences = new MutableLiveData<>();
	private MutableLiveData<List<ConferenceData>> scheduledConferences = new MutableLiveData<>();
	private MutableLiveData<List<ConferenceData>> persistentConferences = new MutableLiveData<>();
	private MutableLiveData<List<ConferenceData>> allConferences = new MutableLiveData<>();
	private MutableLiveData<String> screenShareUrl = new MutableLiveData<>();

	private ConferenceData conference;

	/**
	 * Replaced, not emptied, by clearData, so lists already handed to LiveData observers are never
	 * changed afterwards.
	 */
	private List<ConferenceData> scheduled = new ArrayList<>();
	private List<ConferenceData> active = new ArrayList<>();
	private List<ConferenceData> created = new ArrayList<>();

	private Conferencing() {
	}

	public static synchronized Conferencing getInstance() {
		if (instance == null) {
			instance = new Conferencing();
		}

		return instance;
	}

	/* Get conferences from the response ConferenceResult object
	 * Save each individual ConferenceData into a list according to its state
	 */
	void distributeConferences(final ConferenceResult conferences) {
		// Receives the unfiltered result, so conferences whose state is null or unmatched appear
		// only here.
		allConferences.setValue(conferences);

		Log.i(logTag, "Get Conferences!");
		for (int i = 0; i < conferences.size(); i++) {
			ConferenceData conference = conferences.get(i);
			// Matching ignores case, so "running" and "ACTIVE" both go to the active list; a null
			// state is skipped.
			if(conference.getState() != null) {
				if (conference.getState().equalsIgnoreCase("CREATED")) {
					created.add(conference);
				} else if (conference.getState().equalsIgnoreCase("SCHEDULED")) {
					scheduled.add(conference);
				} else if (conference.getState().equalsIgnoreCase("ACTIVE")
						|| conference.getState().equalsIgnoreCase("RUNNING")) {
					active.add(conference);
				}
			}
		}

		// Published only after the loop, so each observer gets the complete list in a single
		// update.
		persistentConferences.setValue(created);
		scheduledConferences.setValue(scheduled);
		activeConferences.setValue(active);
	}

	public void clearCall() {
		String activeConnectionId;
		// The SIP fallback runs only when no CallControl connection is active but csta still has a
		// call intent; otherwise nothing is cleared.
		boolean isOnCall = OsmoService.csta.getCallAvailableIntent() != null;
		activeConnectionId = CallControl.getInstance().getActiveConnectionId();

        if (activeConnectionId != null) {
            CallControl.getInstance().clearConnection(activeConnectionId);
        } else if (isOnCall) {
            OsmoService.sip.clearConnection();
        }
    }

	/**
	 * Fresh lists instead of clear(), because the old ones may still be the values held by the
	 * LiveData fields.
	 */
	public void clearData() {
		created = new ArrayList<>();
		scheduled = new ArrayList<>();
		active = new ArrayList<>();
	}

	public void editConferenceData(final String conferenceId, final ConferenceData conferenceData,
								   final RestResponseListener listener) {
		synchronized (this) {
			// The reply goes only to the caller's listener, so an update does not refresh the
			// lists here.
			if (RestService.isLoggedIn() && !TextUtils.isEmpty(conferenceId)) {
				Log.i(logTag, "Update Conference with id " + conferenceId);
				RestRequest restRequest = new RestRequest<>();
				restRequest.setMethodId(62);
				restRequest.addDynamicUrlPartParam(CONF_ID, conferenceId);
				restRequest.addParameterUserId();
				restRequest.setHttpMethod(2);
				restRequest.setMessageData(conferenceData);
				restRequest.setResponseClassType(ConferenceData.class);
				restRequest.setRestResponseListener(listener);
				restRequest.execute();
			} else {
				Log.e(logTag, "Update conference aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") +
						", conference id " + (conferenceId == null ? "null" : "empty"));
			}
		}
	}

	/**
	 * Returns the current field; after clearData a list fetched earlier is no longer the one that
	 * gets filled.
	 */
	public List<ConferenceData> getActive() {
		return active;
	}

	public MutableLiveData<List<ConferenceData>> getActiveConferences() {
		return activeConferences;
	}

	/**
	 * Starts a new fetch on every call and returns at once; the value changes later, when
	 * onResponse handles the reply.
	 */
	public MutableLiveData<List<ConferenceData>> getAllConferences() {
	    getAllConferencesList();
		return allConferences;
	}

	public void getAllConferencesList() {
		synchronized (this) {
			// Unlike the other requests, a logged-out state returns here without logging.
			if (!RestService.isLoggedIn()) return;
		Log.i(logTag, "Request for getting all conferences list!");
		RestRequest restRequest = new RestRequest<>();
		restRequest.addParameterKeyValue("type", "ALL");
		restRequest.setMethodId(60);
		restRequest.setHttpMethod(0);
		restRequest.addParameterUserId();
		restRequest.setResponseClassType(ConferenceResult.class);
		restRequest.setRestResponseListener(this);
		restRequest.execute();
		}
	}

	public ConferenceData getConference() {
		return conference;
	}

	public void getConferenceData(final String conferenceId, final RestResponseListener listener) {
		synchronized (this) {
			if (RestService.isLoggedIn() && !TextUtils.isEmpty(conferenceId)) {
				Log.i(logTag, "Get conference by id " + conferenceId);
				RestRequest restRequest = new RestRequest<>();
				restRequest.setMethodId(61);
				restRequest.addDynamicUrlPartParam(CONF_ID, conferenceId);
				restRequest.addParameterUserId();
				restRequest.setHttpMethod(0);
				restRequest.setResponseClassType(ConferenceData.class);
				// Falling back to this routes the reply to case 61 of onResponse, which sets the
				// screen-share URL.
				restRequest.setRestResponseListener(listener != null ? listener : this);
				restRequest.execute();
			} else {
				Log.e(logTag, "Get conference aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") +
						", conference id " + (conferenceId == null ? "null" : "empty"));
			}
		}
	}

	public MutableLiveData<List<ConferenceData>> getPersistentConferences() {
		return persistentConferences;
	}

	public List<ConferenceData> getScheduled() {
		return scheduled;
	}

	public MutableLiveData<List<ConferenceData>> getScheduledConferences() {
		return scheduledConferences;
	}

	public MutableLiveData<String> getScreenShareUrl() { return screenShareUrl; }

	@Override
	public boolean onErrorResponse(@NonNull VolleyError volleyError) {
		return false;
	}

	@Override
	public void onResponse(@NonNull RestResponse response) {
		int methodId = response.getMethodId();
		int responseCode = response.getHttpResponseCode();

		switch (methodId) {
			// all conferences list and remove conference both answer with a ConferenceResult
			case 60:
			case 63:
				// Runs before the status check, so a non-200 reply empties getActive and
				// getScheduled while activeConferences and scheduledConferences keep their earlier
				// values. For example, after a 404, getActive returns an empty list but the
				// LiveData still shows the previous active conferences.
				clearData();
				Object responseContent = response.getResponseContent();
				if (responseCode == 200 &&
						responseContent instanceof ConferenceResult) {
					// An empty result publishes the empty lists too, e.g. after the last conference
					// is removed.
					distributeConferences((ConferenceResult) responseContent);
				}
				break;
			// single conference data
			case 61:
				if (responseCode == 200 &&
						response.getResponseContent() instanceof ConferenceData) {
					// The encrypted viewer URL is logged, then converted and stored.
					String encryptedViewerUrl = ((ConferenceData) response.getResponseContent())
							.getViewerEncryptedURL();
					Log.d(logTag, "Encrypted URL: " + encryptedViewerUrl);

					String viewerUrl = GeneralUtils.getWebViewUrl(encryptedViewerUrl);
					Log.d(logTag, "WebView URL: " + viewerUrl);

					setScreenShareUrl(viewerUrl);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The reply is a ConferenceResult with this object as listener, so a successful delete
	 * republishes every list via case 63.
	 */
	public void removeConference(final String conferenceId) {
		synchronized (this) {
			if (RestService.isLoggedIn() && !TextUtils.isEmpty(conferenceId)) {
				Log.i(logTag, "Remove conference with id " + conferenceId);
				RestRequest restRequest = new RestRequest<>();
				restRequest.setMethodId(63);
				restRequest.addDynamicUrlPartParam(CONF_ID, conferenceId);
				restRequest.setHttpMethod(3);
				restRequest.addParameterUserId();
				restRequest.setResponseClassType(ConferenceResult.class);
				restRequest.setRestResponseListener(this);
				restRequest.execute();
			} else {
				Log.e(logTag, "Remove conference aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") +
						", conference id " + (conferenceId == null ? "null" : "empty"));
			}
		}
	}

	/**
	 * Only stores the value; none of the responses handled here set it.
	 */
	public void setConference(ConferenceData conference) {
		this.conference = conference;
	}

	public void setScreenShareUrl(String url) {
		// Uses setValue, which LiveData accepts only on the main thread, so callers from other
		// threads fail.
		screenShareUrl.setValue(url);
	}
}
