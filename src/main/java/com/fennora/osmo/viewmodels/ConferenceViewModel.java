/*
 * Exposes conference lists and contact-search results to the UI, and resolves a conference's
 * participants into IM addresses. Every LiveData field holds the object returned by the
 * Conferencing or Contacts singleton when the view model is created. Updates posted to those
 * objects therefore reach observers here. getParticipantsList fills the public participantList
 * from the contact cache and asks Contacts to look up participants that are not cached.
 */
package com.fennora.osmo.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.Conferencing;
import com.fennora.osmo.restservice.servlet.Contacts;

import java.util.ArrayList;
import java.util.List;

import net.norrilio.webclient.protobuf.callcontrol.ConferenceData;
import net.norrilio.webclient.protobuf.contact.Contact;

public class ConferenceViewModel extends AndroidViewModel {

    /**
     * Each field is fetched once at construction, and the getters below return these same objects.
     */
    private MutableLiveData<List<ConferenceData>> allConferencesData = Conferencing.getInstance().getAllConferences();

    private MutableLiveData<List<ConferenceData>> activeConferencesData = Conferencing.getInstance().getActiveConferences();
    private MutableLiveData<List<ConferenceData>> scheduledConferencesData = Conferencing.getInstance().getScheduledConferences();
    private MutableLiveData<List<ConferenceData>> persistentConferencesData = Conferencing.getInstance().getPersistentConferences();

    private MutableLiveData<List<Contact>> contactListData = Contacts.getInstance().contactsListSearch;
    private MutableLiveData<String> errorStringData = Contacts.getInstance().getSearchErrorField();

    /**
     * Public and mutable; both lists are cleared at the start of each getParticipantsList call and
     * hold only the latest conference's results.
     */
    public ArrayList<String> participantList = new ArrayList<>();
    public ArrayList<String> idsToFind = new ArrayList<>();

    public ConferenceViewModel(Application application) {
        super(application);
    }

    public LiveData<List<ConferenceData>> getActiveConferenceDataList() {
        return activeConferencesData;
    }

    public LiveData<List<ConferenceData>> getConferenceDataList() {
        return allConferencesData;
    }

    public LiveData<List<Contact>> getContactListLiveData() {
        return contactListData;
    }

    public LiveData<String> getErrorString() {
        return errorStringData;
    }

    /**
     * Returns nothing; results land in the two lists. A cached participant adds its IM address, or
     * nothing if that address is empty. An uncached one queues its user id unless the id is empty.
     * For example, A (cached, with an address) and B (uncached, id b1) give participantList [A's
     * address] and idsToFind [b1].
     */
    public void getParticipantsList(ConferenceData conferenceData) {
        idsToFind.clear();
        participantList.clear();
        for(int i = 0; i < conferenceData.getParticipantsList().size(); i++) {
            Contact contact = Contacts.getInstance().getContactFromCacheByNumber(conferenceData.getParticipantsList().get(i).getAddress());
            if(contact != null) {
                if(!TextUtils.isEmpty(contact.getImaddress())) {
                    participantList.add(contact.getImaddress());
                    Log.d("[ConferenceViewModel]", "Adding to participantList: " + contact.getImaddress());
                }
            } else {
                if (!TextUtils.isEmpty(conferenceData.getParticipantsList().get(i).getUser().getUserId())) {
                    idsToFind.add(conferenceData.getParticipantsList().get(i).getUser().getUserId());
                    Log.d("[ConferenceViewModel]", "Adding to idsToFind: " + conferenceData.getParticipantsList().get(i).getUser().getUserId());
                }
            }
        }
        // Lookups start only after the loop finishes, once per queued id; Contacts handles what
        // they return.
        for(String id:idsToFind) {
            Contacts.getInstance().findContactByUserId(id);
        }
    }

    public LiveData<List<ConferenceData>> getPersistentConferenceDataList() {
        return persistentConferencesData;
    }

    public LiveData<List<ConferenceData>> getScheduledConferenceDataList() {
        return scheduledConferencesData;
    }
}
