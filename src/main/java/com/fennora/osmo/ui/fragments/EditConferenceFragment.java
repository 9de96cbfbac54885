/*
 * Shows one conference's details on an edit screen, using data fetched from the server by an id
 * taken from the fragment arguments. onCreate starts the request with this fragment as the
 * listener, and onCreateView binds the views. onResponse stores the result in cachedConferenceData
 * and fills the views through showConferenceData. onViewCreated applies the cached result again,
 * so a view rebuilt after the response arrived shows the data without a second request.
 */
package com.fennora.osmo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.servlet.Conferencing;
import com.fennora.osmo.ui.adapters.ParticipantsListAdapter;
import com.torrovo.osmo.R;

import net.norrilio.webclient.protobuf.callcontrol.ConferenceData;

public class EditConferenceFragment extends Fragment implements RestResponseListener {
    public static final String FRAGMENT_ID = "edit_conference_fragment";

    private TextView creatorValue;
    private TextView bridgeValue;
    private TextView altBridgeValue;
    private TextView pinValue;
    private TextView mediaValue;
    private Switch moderatedSwitch;
    private Switch timeSwitch;
    private ListView timePickerList;
    private RecyclerView addPeopleList;
    private RelativeLayout bridgeLayout;
    private RelativeLayout altBridgeLayout;
    private RelativeLayout creatorLayout;
    private RelativeLayout pinLayout;

    private String logTag = EditConferenceFragment.class.getSimpleName();

    /**
     * Last conference received in onResponse. It stays null until a ConferenceData response
     * arrives, and it outlives the view so onViewCreated can redraw it.
     */
    private ConferenceData cachedConferenceData;

    /**
     * Copies each field onto its view. For each optional field (creator, toll-free bridge, other
     * bridge, pin), a null getter result hides that field's whole row instead of leaving a blank
     * label.
     */
    private void showConferenceData(ConferenceData conferenceData) {
        moderatedSwitch.setChecked(conferenceData.getIsModerated());
        if (conferenceData.getCreator() != null) {
            creatorValue.setText(conferenceData.getCreator().getDisplay());
        } else {
            creatorLayout.setVisibility(View.GONE);
        }
        if (conferenceData.getBridgeNumbers().getTollfree() != null) {
            bridgeValue.setText(conferenceData.getBridgeNumbers().getTollfree());
        } else {
            bridgeLayout.setVisibility(View.GONE);
        }
        if (conferenceData.getBridgeNumbers().getOther() != null) {
            altBridgeValue.setText(conferenceData.getBridgeNumbers().getOther());
        } else {
            altBridgeLayout.setVisibility(View.GONE);
        }
        if (conferenceData.getPin() != null) {
            pinValue.setText(conferenceData.getPin());
        } else {
            pinLayout.setVisibility(View.GONE);
        }
        // The participant list is shown only when it has at least one entry; otherwise its
        // visibility stays as the layout defines it. The adapter receives the whole conference as
        // well as the list.
        if (conferenceData.getParticipantsList() != null &&
                conferenceData.getParticipantsList().size() > 0) {
            addPeopleList.setVisibility(View.VISIBLE);
            ParticipantsListAdapter participantsListAdapter =
                    new ParticipantsListAdapter(getContext(),
                            conferenceData.getParticipantsList(), conferenceData);
            addPeopleList.setAdapter(participantsListAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no request is made and the screen keeps its layout defaults. A missing
        // "confID" key falls back to the given default and the request is still sent.
        Bundle args = getArguments();
        if (args != null) {
            String confID = args.getString("confID", "");
            Conferencing.getInstance().getConferenceData(confID, this);
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.conference_edit_view, container, false);
        moderatedSwitch = view.findViewById(R.id.isModerated);

        creatorValue = view.findViewById(R.id.creatorValue);
        bridgeValue = view.findViewById(R.id.bridgeValue);
        altBridgeValue = view.findViewById(R.id.altBridgeValue);
        pinValue = view.findViewById(R.id.pinValue);
        mediaValue = view.findViewById(R.id.mediaValue);

        timeSwitch = view.findViewById(R.id.timeSwitch);
        timePickerList = view.findViewById(R.id.timePickerList);
        addPeopleList = view.findViewById(R.id.addPeopleList);

        bridgeLayout = view.findViewById(R.id.bridgeLayout);
        altBridgeLayout = view.findViewById(R.id.altBridgeLayout);
        creatorLayout = view.findViewById(R.id.creatorLayout);
        pinLayout = view.findViewById(R.id.pinLayout);

        // The participants show as a vertical list. Fixed size lets the RecyclerView skip
        // measuring itself again when its content changes. With nested scrolling off, the list
        // does not run its own scroll inside a scrolling parent.
        addPeopleList.setLayoutManager(new LinearLayoutManager(getActivity()));
        addPeopleList.setHasFixedSize(true);
        addPeopleList.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onErrorResponse(@NonNull VolleyError volleyError) {
        return false;
    }

    @Override
    public void onResponse(@NonNull RestResponse restResponse) {
        Object response = restResponse.getResponseContent();
        // Response contents of any other type are ignored.
        if (response instanceof ConferenceData) {
            ConferenceData conferenceData = (ConferenceData) response;
            Log.d(logTag, conferenceData.getConferenceId() + " " + conferenceData.getTitle());
            // Caching before drawing means the data survives if the view is destroyed and created
            // again later.
            cachedConferenceData = conferenceData;
            showConferenceData(conferenceData);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        android.util.Log.d(logTag, "Conference by id view created!");
        if (cachedConferenceData != null) {
            showConferenceData(cachedConferenceData);
        }
    }
}
