/*
 * Fetches, deletes and publishes the logged-in user's call journal through one shared instance
 * that listens to its own REST requests. Requests are told apart by method id: 40 fetches every
 * entry, 41 deletes chosen records and 42 deletes all of them. A successful delete (HTTP 200)
 * triggers a new fetch. The fetch reply replaces or clears the held list and pushes it into a
 * MutableLiveData that observers get from getAllJournalEntries. A failed request with a network
 * response and one of these ids shows a toast.
 */
package com.fennora.osmo.restservice.servlet;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestRequest;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.connection.error.RestError;
import com.fennora.osmo.restservice.responsedata.Empty;
import com.fennora.osmo.restservice.responsedata.JournalEntryResult;
import com.torrovo.osmo.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import net.norrilio.webclient.protobuf.journal.DeleteJournalRecords;
import net.norrilio.webclient.protobuf.journal.JournalEntry;
import net.norrilio.webclient.protobuf.journal.JournalSearchFilter;

/**
 * This class is in charge of requesting the call history from the server.
 */
public class CallHistory implements RestResponseListener
{
    /**
     * Holds the list last received for request 40. It starts empty and is only reassigned to a
     * non-null result, so it is never null.
     */
    private List<JournalEntry> callHistoryEntries;
    private static CallHistory instance;
    /**
     * Created once per instance, so observers keep receiving updates only while the instance they
     * subscribed through is the current one.
     */
    private MutableLiveData<List<JournalEntry>> journalEntriesLiveData;

    private CallHistory ()
    {
        journalEntriesLiveData = new MutableLiveData<>();
        callHistoryEntries = new ArrayList<>();
    }

    private void setCallHistory (List<JournalEntry> callHistory)
    {
        // MutableLiveData.setValue must run on the main thread, so this is safe only from
        // callbacks delivered there.
        this.journalEntriesLiveData.setValue(callHistory);

        Log.i("[CallHistory]", "Set Call History!");
    }

    public static synchronized CallHistory getInstance ()
    {
        if (instance == null)
            instance = new CallHistory();

        return instance;
    }

    public void clearAllData ()
    {
        // Drops the shared instance without touching its list or LiveData. The next getInstance
        // builds a new instance with an empty list and a new LiveData, so observers must fetch
        // getAllJournalEntries again to get later updates.
        instance = null;
    }

    public void deleteAllCallHistory ()
    {
        synchronized (this)
        {
            // Returns silently when no user is logged in, so no request is sent and no callback
            // follows.
            if (!RestService.isLoggedIn())
                return;

            RestRequest<Empty, JournalEntryResult> deleteRequest = new RestRequest<>();

            deleteRequest.setHttpMethod(Method.DELETE);
            // Id 42 routes the reply to the delete branch of onResponse, which refetches the
            // journal on HTTP 200.
            deleteRequest.setMethodId(42);
            deleteRequest.addParameterUserId();

            deleteRequest.setResponseClassType(JournalEntryResult.class);
            deleteRequest.setRestResponseListener(this);

            deleteRequest.execute();
        }
    }

    public void deleteCallHistoryEntries (List<JournalEntry> callHistoryEntries)
    {
        synchronized (this)
        {
            if (!RestService.isLoggedIn())
                return;

            DeleteJournalRecords deleteJournalRecords = new DeleteJournalRecords();

            List<String> ids = new ArrayList<>();

            // Record ids are sent in the order of the given list. An empty list sends an empty id
            // list, and a null list throws NullPointerException before any request is built.
            for (JournalEntry entry: callHistoryEntries)
                ids.add(entry.getRecordId());

            deleteJournalRecords.setRecordIdsList(ids);

            RestRequest<DeleteJournalRecords, JournalEntryResult> deleteRequest = new RestRequest<>();

            deleteRequest.setMessageData(deleteJournalRecords);

            deleteRequest.setHttpMethod(Method.POST);
            deleteRequest.setMethodId(41);
            deleteRequest.addParameterUserId();

            deleteRequest.setResponseClassType(JournalEntryResult.class);
            deleteRequest.setRestResponseListener(this);

            deleteRequest.execute();
        }
    }

    public MutableLiveData<List<JournalEntry>> getAllJournalEntries()
    {
        return journalEntriesLiveData;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public boolean onErrorResponse(@NonNull VolleyError error)
    {
        // Only errors that are RestError instances and carry a network response are handled.
        // Others, such as a timeout with no response, produce no toast.
        if (error.networkResponse != null && error instanceof RestError)
        {
            RestError restError = (RestError) error;

            int methodId = restError.methodId;

            switch (methodId)
            {
                case 40:
                case 41:
                case 42:
                {
                    Log.e("[CallHistory]", "Failed to retrieve call history");

                    /* just show the toast */
                    Toast.makeText(OsmoApplication.getOsmoAppContext(), R.string.retrieve_calls,
                            Toast.LENGTH_SHORT).show();

                    break;
                }

                default:
                    break;
            }
        }
        // Returns false on every path, whatever the method id.
        return false;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onResponse(@NonNull RestResponse response)
    {
        int requestId = response.getMethodId();
        int httpResponseCode = response.getHttpResponseCode();

        switch (requestId)
        {
            case 41:
            case 42:
            {
                // Any status other than 200, such as 204, leaves the held list as it is and starts
                // no refetch.
                if (httpResponseCode == HttpURLConnection.HTTP_OK){
                    Log.v("[CallHistory]", "Successful deletion of Call History entries");

                    requestAllJournalEntries();
                }
                break;
            }

            case 40:
            {
                if (httpResponseCode == HttpURLConnection.HTTP_OK)
                {
                    // The reply object becomes the held list itself, not a copy of it.
                    JournalEntryResult allEntries = (JournalEntryResult) response.getResponseContent();

                    // A 200 with no content keeps the previous list, which is then published
                    // again.
                    if (allEntries != null)
                        callHistoryEntries = allEntries;
                }
                else if (httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // A 204 empties the list before it is published.
                    callHistoryEntries.clear();
                }

                // Reached for every status code of request 40. A code other than 200 or 204 that
                // arrives here republishes the unchanged list.
                if (callHistoryEntries != null)
                    setCallHistory(callHistoryEntries);

                break;
            }
            default:
                break;
        }
    }

    public void requestAllJournalEntries ()
    {
        synchronized (this)
        {
            if (!RestService.isLoggedIn())
                return;

            RestRequest<JournalSearchFilter, JournalEntryResult> allJournalRequest = new RestRequest<>();

            JournalSearchFilter searchFilter = new JournalSearchFilter();
            // The filter is sent with modRec set to -1 and type "ALL". Its reply goes through case
            // 40 of onResponse.
            searchFilter.setModRec(-1);
            searchFilter.setType("ALL");

            allJournalRequest.setMessageData(searchFilter);

            allJournalRequest.setHttpMethod(Method.POST);
            allJournalRequest.setMethodId(40);
            allJournalRequest.addParameterUserId();

            allJournalRequest.setResponseClassType(JournalEntryResult.class);
            allJournalRequest.setRestResponseListener(this);

            allJournalRequest.execute();
        }
    }
}
