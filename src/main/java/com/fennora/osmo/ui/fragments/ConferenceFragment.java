/*
 * Shows conferences in an ExpandableListView grouped as persistent, active and scheduled, fed by
 * three ConferenceViewModel LiveData lists. Each list update goes into groupTitles and
 * conferencesByGroup: a persistent update clears both first, and only an active update rebuilds
 * the adapter, so other groups appear as of the last active update. Tapping a conference opens its
 * edit screen. prepareChat resolves a conference's participants into IM addresses through the view
 * model's idsToFind and participantList, which contact results and search errors shrink until a
 * chat can be started.
 */
package com.fennora.osmo.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telderen.osmc.activities.ChatContainerActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.Conferencing;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.ui.adapters.ConferenceListAdapter;
import com.fennora.osmo.viewmodels.ConferenceViewModel;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norrilio.webclient.protobuf.callcontrol.ConferenceData;
import net.norrilio.webclient.protobuf.contact.Contact;

public class ConferenceFragment extends Fragment implements ConferenceListAdapter.OnClickListener {

    private static final String LOG_TAG = "[ConferenceFragment]";
    public static final String FRAGMENT_ID = "conference_fragment";
    /**
     * Rebuilt on each refreshConferenceList; null until the first active update, and
     * onConferenceClicked reads children from it.
     */
    private ConferenceListAdapter conferenceAdapter;
    private ExpandableListView conferenceList;
    private View noConferencesView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Group order shown in the list; the active group is kept first, the others in arrival order.
     */
    private List<String> groupTitles = new ArrayList<>();
    /**
     * Conferences per group title; a group whose new list is empty keeps its previous entry until
     * a persistent update clears the map.
     */
    private HashMap<String, List<ConferenceData>> conferencesByGroup = new HashMap<>();
    private ConferenceViewModel conferenceViewModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set up a viewModel to manage UI related data changes
        conferenceViewModel = new ViewModelProvider(requireActivity()).get(ConferenceViewModel.class);
        // Observers use getViewLifecycleOwner, which is available here because onCreateView has
        // already returned a view.
        observeViewModel(conferenceViewModel);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.conference_list, container, false);
        conferenceList = view.findViewById(R.id.conference_list);
        noConferencesView = view.findViewById(R.id.noConfView);
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        return view;
    }

    @Override
    public void onDetach() {
        android.util.Log.d(LOG_TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        android.util.Log.d(LOG_TAG, "Conference view created!");

        // Uses titles kept from earlier updates, if any; refreshConferenceList sets the
        // placeholder again on the next active update.
        if (groupTitles.size() == 0) {
            noConferencesView.setVisibility(View.VISIBLE);
        } else {
            noConferencesView.setVisibility(View.GONE);
        }

        // Pull-to-refresh only asks Conferencing for all conferences; the spinner stops in
        // refreshConferenceList when an active list arrives.
        swipeRefreshLayout.setOnRefreshListener(ConferenceFragment::requestAllConferences);
        conferenceList.setOnChildClickListener(this::onConferenceClicked);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void prepareChat(ConferenceData conferenceData) {
        // If no ids are left pending after this call, the chat starts at once, with a toast if no
        // participant was found; otherwise onContactListUpdated and onSearchError finish it as
        // each id settles.
        conferenceViewModel.getParticipantsList(conferenceData);
        if (conferenceViewModel.idsToFind.size() == 0)
            startChatWithParticipants();
    }

    private void onPersistentConferencesChanged(List<ConferenceData> dataList) {
        //Reset content.
        groupTitles = new ArrayList<>();
        conferencesByGroup = new HashMap<>();

        String persistent = getString(R.string.persistent);
        // Only stores group data; the adapter is not rebuilt until the next active update.
        addConferenceGroup(dataList, persistent);
    }

    private void onActiveConferencesChanged(List<ConferenceData> dataList) {
        String active = getString(R.string.active);
        // Active is the only update that refreshes the list, and its group is stored first so it
        // appears.
        addConferenceGroup(dataList, active);
        refreshConferenceList();
    }

    private void onScheduledConferencesChanged(List<ConferenceData> dataList) {
        String scheduled = getString(R.string.scheduled);
        // Stored like the persistent group, without refreshing the view.
        addConferenceGroup(dataList, scheduled);
    }

    private void onContactListUpdated(ConferenceViewModel conferenceViewModel, List<?> list) {
        // Only the first element of each contact list is examined, and it is cast to Contact.
        if (list != null && list.size() > 0 && list.get(0) != null) {
            Contact result = (Contact) list.get(0);

            // A contact counts only if its presence id is still pending; the id is removed even
            // when the contact has no IM address, so one lookup settles each id.
            if (conferenceViewModel.idsToFind.size() > 0 && conferenceViewModel.idsToFind.contains(result.getPresenceuid())) {
                conferenceViewModel.idsToFind.remove(result.getPresenceuid());
                if (!TextUtils.isEmpty(result.getImaddress())) {
                    conferenceViewModel.participantList.add(result.getImaddress());
                    Log.d(LOG_TAG, "Adding to participantList presenceId: " + result.getPresenceuid() + " imAddress: " + result.getImaddress());
                }
            }
            // Starts the chat once nothing is pending and at least one address was collected; if
            // every id settles without an address, no chat starts from here.
            if (conferenceViewModel.idsToFind.size() == 0 && conferenceViewModel.participantList.size() > 0) {
                startChatWithParticipants();
            }
        }
    }

    private void onSearchError(ConferenceViewModel conferenceViewModel, String value) {
        // value is a presence id that could not be found; null or empty values are ignored.
        if (!TextUtils.isEmpty(value)) {
            if (conferenceViewModel.idsToFind.size() > 0 && conferenceViewModel.idsToFind.contains(value)) {
                conferenceViewModel.idsToFind.remove(value);
                Log.d(LOG_TAG, "Id: " + value + " could not be found");
                if (conferenceViewModel.idsToFind.size() == 0 && conferenceViewModel.participantList.size() > 0) {
                    startChatWithParticipants();
                }
            }
            // The error field is reset after any non-empty value, whether or not it matched a
            // pending id.
            Contacts.getInstance().setSearchErrorField("");
        }
    }

    private static void requestAllConferences() {
        Conferencing.getInstance().getAllConferencesList();
    }

    /**
     * Returns false, reporting the child click as not handled to the ExpandableListView.
     */
    private boolean onConferenceClicked(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ConferenceData getChildConferenceData = conferenceAdapter.getChild(groupPosition, childPosition);
        Log.d(LOG_TAG, getChildConferenceData.getConferenceId() + " " + getChildConferenceData.getTitle());

        Intent i = new Intent(getContext(), FragmentHostActivity.class);
        i.putExtra("fragment_id", "edit_conference_fragment");
        i.putExtra("confID", getChildConferenceData.getConferenceId());
        startActivity(i);
        return false;
    }

    private void observeViewModel(ConferenceViewModel conferenceViewModel) {
        conferenceViewModel.getPersistentConferenceDataList().observe(getViewLifecycleOwner(), this::onPersistentConferencesChanged);
        conferenceViewModel.getActiveConferenceDataList().observe(getViewLifecycleOwner(), this::onActiveConferencesChanged);
        conferenceViewModel.getScheduledConferenceDataList().observe(getViewLifecycleOwner(), this::onScheduledConferencesChanged);
        conferenceViewModel.getContactListLiveData().observe(getViewLifecycleOwner(), list -> onContactListUpdated(conferenceViewModel, list));
        conferenceViewModel.getErrorString().observe(getViewLifecycleOwner(), value -> onSearchError(conferenceViewModel, value));
    }

    private void addConferenceGroup(List<ConferenceData> dataList, String title) {
        // getString below needs an attached fragment, so updates arriving while detached are
        // dropped.
        if (!isAdded()) {
            Log.d(LOG_TAG, "refresh() ignored fragment is not Added to activity");
            return;
        }

        if (dataList != null && dataList.size() > 0) {
            // A title is added once; a persistent then an active update gives [active,
            // persistent], and a later scheduled update appends after them.
            if (!groupTitles.contains(title)) {
                if (title.equalsIgnoreCase(getString(R.string.active))) {
                    groupTitles.add(0, title); // Add activeConference group in position 0
                } else {
                    groupTitles.add(title);
                }
            }
            // Replaces the group's list; empty or null lists are skipped, leaving any earlier list
            // in place.
            conferencesByGroup.put(title, dataList);
        }
    }

    private void startChatWithParticipants() {
        if (conferenceViewModel.participantList.size() > 0) {
            Intent startChat = new Intent(requireContext(), ChatContainerActivity.class);
            startChat.putExtra("com.torrovo.osmo.extra.CHAT_PARTICIPANTS", conferenceViewModel.participantList);
            // Launched from the activity with request code 0, so the result goes to the host
            // activity rather than this fragment.
            requireActivity().startActivityForResult(startChat, 0);
        } else {
            Toast.makeText(requireContext(), R.string.chatMessageError, Toast.LENGTH_SHORT).show();
        }
        // Both lists are cleared after every attempt, started or toasted, so the next prepareChat
        // begins from empty.
        conferenceViewModel.participantList.clear();
        conferenceViewModel.idsToFind.clear();
    }

    private void refreshConferenceList() {
        swipeRefreshLayout.setRefreshing(false);
        // A new adapter wraps the shared title list and map each time, and every group is then
        // expanded.
        conferenceAdapter = new ConferenceListAdapter(requireContext(), groupTitles, conferencesByGroup, this, this);
        conferenceList.setAdapter(conferenceAdapter);
        conferenceAdapter.notifyDataSetChanged();
        for (int i = 0; i < conferenceAdapter.getGroupCount(); i++) {
            conferenceList.expandGroup(i);
        }
        if (conferenceAdapter.getGroupCount() == 0)
            noConferencesView.setVisibility(View.VISIBLE);
        else
            noConferencesView.setVisibility(View.GONE);
    }
}
