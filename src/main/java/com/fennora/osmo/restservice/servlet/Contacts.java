/*
 * Fetches contacts and contact groups from the REST service as a singleton, caches them in lookup
 * tables and publishes results through LiveData fields for observers. Each request method builds a
 * RestRequest tagged with a method id and executes it. onResponse and onErrorResponse then switch
 * on that id to update caches, post LiveData, show toasts or dialogs, or start a full or group
 * reload. The id-keyed LRU cache of server contacts anchors the other tables: the id map keeps
 * only ids it holds, and the number, IM-address and presence-uid tables are filled and evicted
 * alongside it. Device contacts keep their own list and id cache.
 */
package com.fennora.osmo.restservice.servlet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.LruCache;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.BytesArray;
import com.fennora.osmo.restservice.connection.GenericRequest;
import com.fennora.osmo.restservice.connection.GsonRequest;
import com.fennora.osmo.restservice.connection.RestRequest;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.connection.error.RestError;
import com.fennora.osmo.restservice.responsedata.ContactGroupResult;
import com.fennora.osmo.restservice.responsedata.ContactResult;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.Utils;
import com.torrovo.osmo.R;
import com.torrovo.osmo.conference_participants_list.ContactRequestState;
import com.torrovo.osmo.ui.UiUtil;

import io.protostuff.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.contact.ContactGroup;
import net.norrilio.webclient.protobuf.contact.PresenceState;
import net.norrilio.webclient.protobuf.contact.action.SearchFilter;

/**
 * Contacts class caching & retrieving contacts data
 */

public class Contacts implements RestResponseListener {

    /**
     * Set by requestContactById to its singleFetch argument and cleared at the end of
     * getUCContactsFromIds. While it is true, a method-50 response only appends to pendingContacts
     * and does not cache or post the list.
     */
    private boolean singleFetchMode;

    /**
     * Contact type that marks a device contact. isDeviceContact compares it ignoring case, and
     * such contacts use their picture id instead of the server image URL.
     */
    public static final String DEVICE_CONTACT_TYPE = "DEVICE_CONTACT";
    /**
     * Key of the dynamic URL part that holds a contact id. The method-505 handler reads it back
     * from the original request to learn which contact a 204 answer refers to.
     */
    public static final String CONTACT_ID = "contact-id";
    /**
     * Key of the dynamic URL part that holds a group id, used by group update and delete requests.
     */
    public static final String GROUP_ID = "group-id";

    public static final String NO_CONTACT_TYPE = "NO_CONTACT";

    //singleton
    private static Contacts instance = null;

    private Contacts() {
    }

    /**
     * Creates the single instance on first use. The method is synchronized so concurrent first
     * calls cannot create two instances.
     */
    public static synchronized Contacts getInstance() {
        if (instance == null) {
            instance = new Contacts();
        }

        return instance;
    }

    private Context getContext() {
        return OsmoApplication.getOsmoAppContext();
    }

    // contacts which UC (local or remote) returned(updated)
    private ArrayList<Contact> pendingContacts;

    // device contacts  contacts   from the contact provider
    private List<Contact> deviceContacts = new ArrayList<>();

    /**
     * Server contacts by id, rebuilt by rebuildContactsById. Each rebuild keeps an id only if
     * ucContactsCache holds it at that moment. Its values are what publishContacts and
     * publishContactsList hand out as the server contact list.
     */
    private final HashMap<String, Contact> contactsById = new HashMap<>();

    /**
     * 0 means no fetch has succeeded yet, and requestContactsSince then asks for the full list
     * instead of changes.
     */
    private long lastRefreshTime = 0; //time the cached contacts are refreshed

    /**
     * Server contacts by IM address. Loads and the remote IM lookup (method 501) fill it, and
     * getContactByImAddress and retrieveContactByImAddress read it.
     */
    private HashMap<String, Contact> contactsByImAddress = new HashMap<>();

    // cache of UC contacts by number
    private LruCache<String, Contact> contactsByNumber = new LruCache<>(200);

    // cache of UC contacts by id
    private LruCache<String, Contact> ucContactsCache = new LruCache<>(200);

    /**
     * Receives ucContactsCache itself, not a snapshot, so observers read the live cache. It is
     * posted after each caching pass, eviction and presence update.
     */
    public MutableLiveData<LruCache<String, Contact>> cachedUCLiveById = new MutableLiveData<>();

    /**
     * Fallback table that getContactFromCacheByNumber uses when contactsByNumber has no match.
     */
    public LruCache<String, Contact> cachedDeviceNumberContacts = new LruCache<>(200);

    // cache of Device contacts by ids
    private final LruCache<String, Contact> deviceIdsContactsCache = new LruCache<>(200);

    /**
     * Groups by name, capped at 10 entries until setGroups resizes it to the number of groups
     * received.
     */
    private LruCache<String, ContactGroup> groupsByName = new LruCache<>(10);

    /**
     * Maps a presence uid to the set of contact ids that share it, so one presence update reaches
     * every contact listed under that uid.
     */
    private HashMap<String, HashSet<String>> contactIdsByPresenceUid = new HashMap<>();

    /**
     * Group list posted after each group fetch. clearAllData posts an empty list here.
     */
    private final MutableLiveData<ArrayList<ContactGroup>> groupsLiveData = new MutableLiveData<>();

    /**
     * Main contact list output. It carries the full server list, the device list or the results of
     * getUCContactsFromIds, depending on which call wrote it last.
     */
    public MutableLiveData<List<Contact>> contactslist = new MutableLiveData<>();

      // contacts which UC  returned on searching contacts
    public MutableLiveData<List<Contact>> contactsListSearch = new MutableLiveData<>();

    /**
     * Posted with every cached server contact after a presence update touches a known uid.
     */
    public MutableLiveData<List<Contact>> contactslistPresence = new MutableLiveData<>();

    /**
     * With cacheFirst and a non-empty id map, the cached contacts are set synchronously through
     * setValue, so that path must run on the main thread. Otherwise a full fetch (method 51)
     * starts and the list arrives later. Both paths return the same LiveData to observe.
     */
    public MutableLiveData<List<Contact>> getAllContacts(boolean cacheFirst) {
        if (cacheFirst && !contactsById.isEmpty()) {
            // Post the contact list from cache
            publishContacts(false);
        } else {
            // try update the contact list from rest
            requestContactsSince(0);
        }
        return contactslist;
    }

    /**
     * Returns whatever was last set or posted, so it is null until some list has been published.
     */
    public List<Contact> getContactsList() {
        return contactslist.getValue();
    }

    /**
     * Receives the result of a number lookup (method 502), or an empty list when the server
     * answers 204.
     */
    public MutableLiveData<List<Contact>> retrieveContactsListByNumber = new MutableLiveData<>();

    private MutableLiveData<Contact> newContactLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> newImageIdLiveData = new MutableLiveData<>();

    /**
     * Carries the user id of a user-id search that the server answered with 204.
     */
    private final MutableLiveData<String> searchErrorFieldLiveData = new MutableLiveData<>();

    /**
     * Starts as Default. A method-50 response turns a Requesting value back to Default, whatever
     * the status code.
     */
    public MutableLiveData<ContactRequestState> contactsRequestState = new MutableLiveData<>(ContactRequestState.Default.INSTANCE);

    /**
     * Receives the group returned by a successful group update (method 59).
     */
    public MutableLiveData<ContactGroup> editedGroup = new MutableLiveData<>();

    /**
     * Continues from the last successful fetch time with an incremental request (method 503). If
     * no fetch has succeeded yet, the stored 0 turns this into a full fetch (method 51).
     */
    public void attemptRefreshingAfterDisconnection(){
        requestContactsSince(lastRefreshTime);
    }

    // Refresh a single UC contact and the contact groups
    public void getAndRefreshUCContactsFromId(String contactId) {
        // get updated contacts from server
        this.requestContactById(contactId, false
        );
        // The false flag above selects method 505, whose response merges the contact into the
        // published list, or evicts it on 204. Groups are reloaded independently of that result.
        requestGroups();
    }

    /**
     * Collects the non-empty IM addresses in input order. Contacts without one are skipped, so the
     * result can be shorter than the input.
     */
    @NonNull
    public static ArrayList<String> extractChatAddresses(List<Contact> contacts) {
        final ArrayList<String> out = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
                if (!TextUtils.isEmpty(contact.getImaddress())) {
                    out.add(contact.getImaddress());
                }
        }
        return out;
    }

    /**
     * Tries the work email first, then the home email, and returns null when both are null or
     * empty.
     */
    public static String getFirstEmail(Contact contact) {
        return !TextUtils.isEmpty(contact.getWorkEmail()) ? contact.getWorkEmail()
                : !TextUtils.isEmpty(contact.getHomeEmail()) ? contact.getHomeEmail()
                : null;
    }

    /**
     * Tries business, second business, mobile and home numbers in that order, taking the
     * normalized form before the raw one within each kind; the video phone comes last. For
     * example, a contact with only a raw mobile number and a normalized home number yields the
     * mobile number, because mobile is checked before home.
     */
    @Nullable
    public static String getFirstPhone(@NonNull Contact contact) {
        return !TextUtils.isEmpty(contact.getBusinessPhoneNormalized()) ? contact.getBusinessPhoneNormalized()
                : !TextUtils.isEmpty(contact.getBusinessPhone()) ? contact.getBusinessPhone()
                : !TextUtils.isEmpty(contact.getBusinessPhone2Normalized()) ? contact.getBusinessPhone2Normalized()
                : !TextUtils.isEmpty(contact.getBusinessPhone2()) ? contact.getBusinessPhone2()
                : !TextUtils.isEmpty(contact.getMobilePhoneNormalized()) ? contact.getMobilePhoneNormalized()
                : !TextUtils.isEmpty(contact.getMobilePhone()) ? contact.getMobilePhone()
                : !TextUtils.isEmpty(contact.getHomePhoneNormalized()) ? contact.getHomePhoneNormalized()
                : !TextUtils.isEmpty(contact.getHomePhone()) ? contact.getHomePhone()
                : !TextUtils.isEmpty(contact.getVideoPhone()) ? contact.getVideoPhone()
                : null;
    }

    /**
     * Takes one address per contact through getFirstEmail. A contact with both emails contributes
     * only the work one, and contacts with none are dropped, so positions do not line up with the
     * input.
     */
    @NonNull
    public static ArrayList<String> extractEmailAddresses(List<Contact> contacts) {
        final ArrayList<String> out = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
            final String mail = getFirstEmail(contact);
            if (!TextUtils.isEmpty(mail)) {
                out.add(mail);
            }
        }
        return out;
    }

    /**
     * Works like extractEmailAddresses but uses getFirstPhone, giving at most one number per
     * contact in input order.
     */
    public static ArrayList<String> extractPhoneAddresses(List<Contact> contacts) {
        final ArrayList<String> out = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
            final String mail = getFirstPhone(contact);
            if (!TextUtils.isEmpty(mail)) {
                out.add(mail);
            }
        }
        return out;
    }

    /**
     * A null contact gives null. The stored picture id is returned as is when
     * OsmoService.isSipOnlyConfigured is true, the contact is a device contact or it has no id.
     * Otherwise the server URL is built, and that URL is itself null when the id is empty or the
     * REST session is logged out.
     */
    @Nullable
    public static String getContactsImgUrl(Context context, @Nullable Contact contact) {
        return contact == null ? null
                : OsmoService.isSipOnlyConfigured(context) || isDeviceContact(contact) || contact.getContactId() == null ? contact.getPictureId()
                : getContactsImgServerUrl(context, contact.getContactId());
    }

    public static boolean isDeviceContact(Contact contact) {
        return contact != null && DEVICE_CONTACT_TYPE.equalsIgnoreCase(contact.getContactType());
    }

    /**
     * Appends "/contacts/img/" and the id to the server base URL, so id 42 gives the base URL
     * followed by /contacts/img/42.
     */
    @Nullable
    public static String getContactsImgServerUrl(Context context, String contactId) {
        if (!TextUtils.isEmpty(contactId) && RestService.isLoggedIn()) {
            return RestService.serverBaseUrl(context) + "/contacts/img/" + contactId;
        }
        return null;
    }

    /**
     * With complete set, the map is emptied first. Each contact with an id is then added if
     * ucContactsCache holds that id, and removed otherwise. Callers must cache contacts before
     * calling this, as setContacts does, or the new contacts are dropped. Contacts with a null id
     * are skipped.
     */
    private void rebuildContactsById(List<Contact> contacts, boolean complete) {
        if (complete)
            contactsById.clear();
        for (Contact contact : contacts) {
            final String id = contact.getContactId();
            if (id != null) {
                if (ucContactsCache.get(id) == null) {
                    contactsById.remove(id);
                } else {
                    contactsById.put(id, contact);
                }
            }
        }
    }

    /**
     * Sets the list, fills the caches with a complete load, then rebuilds the id map. The rebuild
     * must come last because it keeps only ids found in ucContactsCache. setValue requires the
     * main thread. A non-200 full fetch arrives here with an empty list, which empties the
     * published list, the id and number caches and the id map.
     */
    void setContacts(ContactResult responseContent) {
        //Post the new value
        contactslist.setValue(responseContent);
        cacheContactsList(responseContent, true);
        rebuildContactsById(responseContent, true);
        Log.i("[Contacts]", "Set Contacts!");
    }

    /**
     * Replaces whatever contactslist held with the device list and keeps that list for
     * publishContacts(true). The server caches are not changed.
     */
    public void setDeviceContacts(List<Contact> contact) {
        //Post the new value
        contactslist.setValue(contact);
        deviceContacts = contact;

        cacheDeviceContacts(contact);

        Log.i("[Contacts]", "Set Device Contacts!");
    }

    /**
     * LruCache.resize rejects a size of zero, so the cache is sized to the list length only when
     * the list is non-empty. Contacts without an id are not cached.
     */
    private void cacheDeviceContacts(List<Contact> contacts) {
        deviceIdsContactsCache.evictAll();

        if (contacts != null && contacts.size() > 0) {
            deviceIdsContactsCache.resize(contacts.size());

            for (int iPos = 0; iPos < contacts.size(); iPos++) {
                final Contact contact = contacts.get(iPos);
                if (contact != null && !TextUtils.isEmpty(contact.getContactId())) {
                    deviceIdsContactsCache.put(contact.getContactId(), contact);
                }
            }
        }
    }

    /**
     * Search results go to their own LiveData so they do not replace the main list. Nothing is
     * cached.
     */
    private void publishSearchResult(ContactResult responseContent) {
        //Post the new value
        contactsListSearch.setValue(responseContent);

        Log.i("[Contacts]", "Set Contacts from search!");
    }

    /**
     * Uses the application context from getContext, not an activity.
     */
    private void showErrorDialog(@StringRes int rid, boolean isResumePossible) {
        UiUtil.showErrorDialog(getContext(), rid, isResumePossible);
    }

    private void showToast(@StringRes int rid) {
        Toast.makeText(getContext(), rid, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds incrementally, which drops ids no longer in ucContactsCache. It then posts every
     * remaining entry of contactsById, not the list that was passed in. postValue lets this run
     * off the main thread.
     */
    private void publishContactsList(List<Contact> contacts) {
        rebuildContactsById(contacts,false);
        final List<Contact> resContacts = new ArrayList<>(contactsById.values());
        contactslist.postValue(resContacts);
    }


    /**
     * Uses setValue, so callers must be on the main thread. The server branch posts a copy of
     * contactsById values, so device contacts are not part of it.
     */
    private void publishContacts(boolean deviceContactsOnly) {
        if (deviceContactsOnly) {
            //Post device contacts list  only
            contactslist.setValue(deviceContacts);
        } else {
            // also include cached UC contacts
            final List<Contact> allCachedContacts = new ArrayList<>(contactsById.values());
            contactslist.setValue(allCachedContacts);
        }
    }

    /**
     * After sizing, each non-null contact is added to the presence-uid, id, number and IM-address
     * tables. An empty list adds nothing but still posts the cache. With complete set, the id and
     * number caches are evicted even for an empty list.
     */
    private void cacheContactsList(List<Contact> contacts, boolean complete) {
        if (complete) {
            ucContactsCache.evictAll();
            contactsByNumber.evictAll();
        }

        if (contacts.size() > 0) {

            // A complete load sizes the contact cache to exactly the list size. An incremental one
            // grows it by the list size, for example 120 cached entries plus a 5-contact list gives a
            // maxSize of 125. contactsByNumber gets room for the up to four number keys of each
            // contact.
            if (complete) {
                ucContactsCache.resize(contacts.size());
                // The presence map is rebuilt from scratch only on a complete, non-empty load.
                // Incremental loads add to the existing sets.
                contactIdsByPresenceUid.clear();
                contactsByNumber.resize(4 * contacts.size());
            } else {
                ucContactsCache.resize(ucContactsCache.size() + contacts.size());
                contactsByNumber.resize(contactsByNumber.size() + 4 * contacts.size());
            }
            for (int iPos = 0; iPos < contacts.size(); iPos++) {
                final Contact contact = contacts.get(iPos);
                if (contact != null) {
                    cachePresenceUid(contact);
                    cacheUcContact(contact);
                    cacheNumbers(contact);
                    cacheImAddress(contact);
                }
            }
        }
        // notify any subscriber of new data
        cachedUCLiveById.postValue(ucContactsCache);
    }

    /**
     * Null ids are skipped, so such a contact never reaches the id cache and is therefore always
     * dropped by rebuildContactsById.
     */
    private void cacheUcContact(Contact contact) {
        if (contact != null) {
            final String id = contact.getContactId();
            if (id != null) {
                ucContactsCache.put(id, contact);
            }
        }
    }

    /**
     * Adds up to four keys per contact, one for each raw phone field, each normalized by
     * cacheByNumber. A later contact with the same normalized number replaces the earlier one.
     * Normalized and video numbers get no keys.
     */
    private void cacheNumbers(Contact contact) {
        cacheByNumber(contact.getBusinessPhone(), contact);
        cacheByNumber(contact.getHomePhone(), contact);
        cacheByNumber(contact.getMobilePhone(), contact);
        cacheByNumber(contact.getBusinessPhone2(), contact);
    }

    /**
     * Unsynchronized counterpart of cacheByImAddress, used while caching a loaded list. The last
     * contact with a given address wins.
     */
    private void cacheImAddress(Contact contact) {
        if (contactsByImAddress != null && contact.getImaddress() != null)
            contactsByImAddress.put(contact.getImaddress(), contact);
    }

    /**
     * Locks this object, the same monitor the request builders and IM-address getters use, before
     * storing the result of a remote IM lookup.
     */
    private void cacheByImAddress(Contact contact) {
        synchronized(this) {
            if (contactsByImAddress != null) {
                contactsByImAddress.put(contact.getImaddress(), contact);
            }
        }
    }

    /**
     * Does nothing until some list has been published. Otherwise it evicts the cached contact and
     * republishes the current list. That list still holds the old contact, but its id is gone from
     * ucContactsCache, so the rebuild drops it from contactsById and from the posted list.
     */
    private void evictContactById(String id) {
        final List<Contact> contacts = contactslist.getValue();
        if (contacts == null) return;
        if (ucContactsCache.get(id) != null) {
            evictContact(ucContactsCache.get(id));
        }
        // also rebuild from new cache
            publishContactsList(contacts);
    }

    /**
     * Changes the list object that contactslist currently holds. A new id is appended and the
     * whole list is re-cached incrementally. For a known id, the old entry is first evicted from
     * all tables, then swapped for the new one in the list. The final publish rebuilds the id map
     * from the cache and posts it.
     */
    private void addToContactsList(Contact responseContent) {
        final String id = responseContent.getContactId();
        final List<Contact> contacts = contactslist.getValue();
        if (contacts == null) return;
        if (ucContactsCache.get(id) == null) {
            contacts.add(responseContent);
            cacheContactsList(contacts, false);
        } else {
            final Contact old = ucContactsCache.get(id);
            evictContact(old);
            // evictContact removes the id only when the cache still holds it, so this check
            // confirms the removal before the list is changed.
            if (ucContactsCache.get(id) == null) {
                contacts.remove(old);
                contacts.add(responseContent);
                cacheContactsList(contacts, false);
            }
        }
        publishContactsList(contacts);
    }

    /**
     * Removes the whole id set stored under the contact's presence uid, not only this contact's
     * id. Number keys are derived with normalizePhoneKey, as in cacheByNumber, so the same keys
     * are found, and empty keys are skipped. The cache is posted even when the contact is null.
     */
    private void evictContact(Contact contact) {
        if (contact != null) {
            if (contact.getPresenceuid() != null && contactIdsByPresenceUid.get(contact.getPresenceuid()) != null) {
                contactIdsByPresenceUid.remove(contact.getPresenceuid());
            }

            if (contact.getContactId() != null && ucContactsCache.get(contact.getContactId()) != null) {
                ucContactsCache.remove(contact.getContactId());
            }

            List<String> phones = new ArrayList<>();
            phones.add(normalizePhoneKey(contact.getBusinessPhone()));
            phones.add(normalizePhoneKey(contact.getHomePhone()));
            phones.add(normalizePhoneKey(contact.getMobilePhone()));
            phones.add(normalizePhoneKey(contact.getBusinessPhone2()));

            for (int iPos = 0; iPos < phones.size(); iPos++) {
                if (!TextUtils.isEmpty(phones.get(iPos)) && contactsByNumber.get(phones.get(iPos)) != null) {
                    contactsByNumber.remove(phones.get(iPos));
                }
            }

            if (contactsByImAddress != null && contact.getImaddress() != null) {
                contactsByImAddress.remove(contact.getImaddress());
            }
        }
        cachedUCLiveById.postValue(ucContactsCache);
    }

    /**
     * Adds the contact's id to the set for its presence uid, creating the set on first use. Two
     * contacts A and B with uid u1 leave {A, B} under u1. Contacts without a presence uid are not
     * tracked.
     */
    private void cachePresenceUid(Contact contact) {
        if (contact.getPresenceuid() != null) {
            final HashSet<String> presenceUids = contactIdsByPresenceUid.containsKey(contact.getPresenceuid()) ? contactIdsByPresenceUid.get(contact.getPresenceuid()) : null;
            final HashSet<String> newContacts = presenceUids == null ? new HashSet<String>() : presenceUids;
            newContacts.add(contact.getContactId());
            contactIdsByPresenceUid.put(contact.getPresenceuid(), newContacts);
        }
    }


    // Contacts GET call
    private void requestContactsSince(long lastRefreshTime) {
        // The parameter shadows the field. 0 asks for the full list (method 51). Any other value
        // adds modSince and switches to method 503, which only returns changes. Nothing is sent
        // while logged out.
        synchronized(this) {
            if (!RestService.isLoggedIn()) return;
            Log.i("[Contacts]", "Request for getting all contacts list!");
            RestRequest request = new RestRequest();

            int appInternalMethodId = 51;

            HashMap<String, String> hashMap = new HashMap<>();
            String propertyMask = "[surname,firstname,number,number2,number3,locality,video-phone,company,department,mail,mail2,presenceState,imaddress," +
                    "groups,sourceURL,hasPicture]";
            hashMap.put("propertyMask", propertyMask);

            if (lastRefreshTime != 0) {
                appInternalMethodId = 503;
                hashMap.put("modSince", String.valueOf(lastRefreshTime));
            }

            request.setParameterKeyValue(hashMap);
            request.setHttpMethod(0);
            request.setMethodId(appInternalMethodId);
            request.addParameterUserId();
            //set the payload class type which need to be  parsed
            request.setResponseClassType(ContactResult.class);
            //set listeners for both success and error
            request.setRestResponseListener(this);
            //finally execute the request
            request.execute();
        }
    }

    /**
     * Uses method 50 when singleFetch is true, as getUCContactsFromIds does, and 505 otherwise,
     * whose response merges into the published list. The id goes into the URL through CONTACT_ID.
     * singleFetchMode is assigned after execute and only when logged in, because the early return
     * skips it.
     */
    private void requestContactById(String contactId, boolean singleFetch) {
        synchronized(this) {
            if (!RestService.isLoggedIn()) return;

            Log.i("[Contacts]", "Request for getting contact with id: " + contactId);

            int appInternalMethodId = singleFetch
                    ? 50
                    : 505;

            RestRequest request = new RestRequest();

            HashMap<String, String> hashMap = new HashMap<>();
            String propertyMask = "[surname,firstname,number,number2,number3,locality,video-phone,company,department,mail,mail2,presenceState,imaddress," +
                    "groups,sourceURL,hasPicture]";
            hashMap.put("propertyMask", propertyMask);
            request.setParameterKeyValue(hashMap);
            request.setHttpMethod(0);

            request.setMethodId(appInternalMethodId);

            request.addDynamicUrlPartParam(CONTACT_ID, contactId);
            request.addParameterUserId();

            //set the payload class type which need to be  parsed
            request.setResponseClassType(Contact.class);
            //set listeners for both success and error
            request.setRestResponseListener(this);
            //finally execute the request
            request.execute();

            singleFetchMode = singleFetch;
        }
    }

    /**
     * Sends a search (method 500) whose result goes to contactsListSearch. A null query is
     * rejected, while an empty one is still sent. When the Utils check returns false, the query
     * goes in as a one-element name list; otherwise it is sent as a phone number.
     */
    public void findContact(String searchString) {
        synchronized(this) {
            if (!RestService.isLoggedIn() || searchString == null) {
                Log.e("[Contacts]", "find contact by filter aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", filter  " + (searchString == null ? "null" : "empty"));
                return;
            }
            Log.d("[Contacts]", "find contact with filter:" + searchString);
            RestRequest request = new RestRequest();
            SearchFilter searchFilterObject = new SearchFilter();

            ArrayList<String> phoneSurname = new ArrayList<>();
            phoneSurname.add(searchString);

            if (!Utils.INSTANCE.isContactSearchQueryPhoneNumberOrName(searchString)) {
                searchFilterObject.setNameList(phoneSurname);
            } else {
                // String.valueOf of the list gives its bracketed text, so the query 5551234 is
                // sent as "[5551234]".
                searchFilterObject.setPhoneNumber(String.valueOf(phoneSurname));
            }

            //set the message data
            request.setMessageData(searchFilterObject);

            request.setHttpMethod(1);

            request.setResponseClassType(ContactResult.class);

            request.setMethodId(500);

            HashMap<String, String> hashMap = new HashMap<>();             /*prepare and add  RestParam*/
            final String propertyMask = "[surname,firstname,number,number2,number3,locality,video-phone,company,department,mail,mail2,presenceState,imaddress," +
                    "groups,sourceURL,hasPicture]";
            hashMap.put("propertyMask", propertyMask);

            request.setParameterKeyValue(hashMap);
            request.setRestResponseListener(this);
            //finally execute the request
            request.execute();
        }
    }

    /**
     * Looks the number up as given, without normalizePhoneKey, so it matches a server contact only
     * when the caller passes the key form of at most the last ten normalized characters. The
     * device table is checked only on a miss.
     */
    @Nullable
    public Contact getContactFromCacheByNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;
        final Contact contact = contactsByNumber.get(phoneNumber);
        return contact != null ? contact : cachedDeviceNumberContacts.get(phoneNumber);
    }

    /**
     * Null or empty ids give null without touching the cache. A hit also moves the entry to most
     * recently used.
     */
    @Nullable
    public Contact getUCContactFromCache(String contactId) {
        return TextUtils.isEmpty(contactId) ? null : ucContactsCache.get(contactId);
    }

    public Contact getDeviceIdsContactFromCache(String contactId) {
        return TextUtils.isEmpty(contactId) ? null : deviceIdsContactsCache.get(contactId);
    }

    /**
     * Returns the cache object itself, so callers see its current contents and can change them.
     */
    public LruCache<String, Contact> getDeviceIdsContactsCache() {
        return deviceIdsContactsCache;
    }

    /**
     * Skips empty numbers and null contacts, and stores the contact under the normalized key.
     */
    private void cacheByNumber(String number, Contact contact) {
        if (!TextUtils.isEmpty(number) && contact != null) {
            number = normalizePhoneKey(number);
            contactsByNumber.put(number, contact);
        }
    }

    /**
     * PhoneNumberUtils.normalizeNumber keeps digits and a leading plus, and longer results keep
     * only their last ten characters. For example, "+49 30 12345678" becomes "+493012345678" and
     * "030 12345678" becomes "03012345678", and both key as "3012345678".
     */
    private String normalizePhoneKey(String originalNumber) {
        originalNumber = PhoneNumberUtils.normalizeNumber(originalNumber);
        return originalNumber.length() > 10 ? originalNumber.substring(originalNumber.length() - 10) : originalNumber;
    }

    /**
     * Searches by user id through method 500, like findContact, so the result also lands in
     * contactsListSearch. A 204 answer puts this user id into the search-error field.
     */
    public void findContactByUserId(String userId) {
        synchronized(this) {
            if (!RestService.isLoggedIn() || userId == null) {
                Log.e("[Contacts]", "find contact by user id aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", user id  " + (userId == null ? "null" : "empty"));
                return;
            }

            Log.d("[Contacts]", "find contact with user id:" + userId);
            RestRequest request = new RestRequest();
            SearchFilter searchFilterObject = new SearchFilter();
            searchFilterObject.setUserId(userId);

            //set the message data
            request.setMessageData(searchFilterObject);

            request.setHttpMethod(1);

            request.setResponseClassType(ContactResult.class);

            request.setMethodId(500);

            HashMap<String, String> hashMap = new HashMap<>();
            final String propertyMask = "[surname,firstname,number,number2,number3,locality,video-phone,company,department,mail,mail2,presenceState,imaddress," +
                    "groups,sourceURL,hasPicture]";
            hashMap.put("propertyMask", propertyMask);

            request.setParameterKeyValue(hashMap);
            request.setRestResponseListener(this);
            //finally execute the request
            request.execute();
        }
    }

    /**
     * Runs a method-501 search by IM address. When a listener is given, it receives the response
     * instead of this object, so the caching and chat update in this object's 501 handler run only
     * if that listener triggers them.
     */
    private void findContactByImAddressRemote(String imAddress, RestResponseListener listener) {
        synchronized(this) {
            if (!RestService.isLoggedIn() || imAddress == null) {
                Log.e("[Contacts]", "find contact by im address aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", im address  " + (imAddress == null ? "null" : "empty"));
                return;
            }
            Log.d("[Contacts]", "find contact with im address:" + imAddress);
            RestRequest request = new RestRequest();
            SearchFilter searchFilterObject = new SearchFilter();
            searchFilterObject.setImAddress(imAddress);

            //set the message data
            request.setMessageData(searchFilterObject);

            request.setHttpMethod(1);

            request.setResponseClassType(ContactResult.class);

            request.setMethodId(501);

            HashMap<String, String> hashMap = new HashMap<>();
            final String propertyMask = "[surname,firstname,number,number2,number3,locality,video-phone,company,department,mail,mail2,presenceState,imaddress," +
                    "groups,sourceURL,hasPicture]";
            hashMap.put("propertyMask", propertyMask);

            request.setParameterKeyValue(hashMap);
            request.setRestResponseListener(listener != null ? listener : this);
            //finally execute the request
            request.execute();
        }
    }

    // find contact with im address to be displayed
    public Contact getContactByImAddress(String imAddress, RestResponseListener listener) {
        // Returns a cached contact at once. On a miss it starts the remote lookup and returns
        // null, and the match arrives later through the listener. A null address returns null and
        // sends no request.
        synchronized(this) {
            if (imAddress != null && contactsByImAddress.containsKey(imAddress))
                return contactsByImAddress.get(imAddress);

            if (imAddress != null) findContactByImAddressRemote(imAddress, listener);
            return null;
        }
    }

    // find contact from REST
    public void retrieveContactFromRestByNumber(String number) {
        // Runs a method-502 lookup whose result is posted to retrieveContactsListByNumber. The
        // number is sent as bracketed list text, as in findContact.
        synchronized(this) {
            if (!RestService.isLoggedIn() || number == null) return;

            Log.d("[Contacts]", "Contact Number find contact with number:" + number);
            RestRequest request = new RestRequest();
            SearchFilter searchFilterObject = new SearchFilter();

            List<String> numbers = new ArrayList<>();
            numbers.add(number);

            searchFilterObject.setPhoneNumber(String.valueOf(numbers));

            //set the message data
            request.setMessageData(searchFilterObject);
            request.setHttpMethod(1);
            request.setResponseClassType(ContactResult.class);
            request.setMethodId(502);

            HashMap<String, String> hashMap = new HashMap<>();
            final String propertyMask = "[surname,firstname,number,number2,number3,locality,video-phone,company,department,mail,mail2,presenceState,imaddress," +
                    "groups,sourceURL,hasPicture]";
            hashMap.put("propertyMask", propertyMask);

            request.setParameterKeyValue(hashMap);
            request.setRestResponseListener(this);
            //finally execute the request
            request.execute();
        }
    }

    /**
     * Resolves each address through retrieveContactByImAddress on the singleton. Uncached
     * addresses come back as placeholder contacts that carry only the address, and each such miss
     * starts a remote lookup.
     */
    public ArrayList<Contact> getContactsByImAddress(ArrayList<String> imAddresses) {
        ArrayList<Contact> selectedContacts = new ArrayList<>();
        if (imAddresses != null && imAddresses.size() > 0) {
            for (String imAddress : imAddresses) {
                Contact contactIn = Contacts.getInstance().retrieveContactByImAddress(imAddress);
                if (contactIn != null)
                    selectedContacts.add(contactIn);
            }
        }
        return selectedContacts;
    }

    /**
     * A hit returns the cached object. A miss returns a new Contact with only the IM address set
     * and starts the remote lookup, whose handler fills the cache for later calls.
     */
    public Contact retrieveContactByImAddress(String imAddress) {
        synchronized(this) {
            Contact contact = new Contact();
            if (contactsByImAddress.containsKey(imAddress))
                contact = contactsByImAddress.get(imAddress);
            else {
                findContactByImAddressRemote(imAddress, null);
                contact.setImaddress(imAddress);
            }
            return contact;
        }
    }

    /**
     * Sends the contact as the message body with method 52. A 201 answer posts the created contact
     * to newContactLiveData and starts a full reload, and a failure shows the add-contact error
     * dialog.
     */
    public void addContact(Contact contact) {
        synchronized(this) {
            if (!RestService.isLoggedIn()) {
                Log.e("[Contacts]", "Add contact aborted. REST-UC is logged-out");
                return;
            }

            Log.d("[Contacts]", "Add new contact");
            RestRequest request = new RestRequest();

            //set the message data
            request.setMessageData(contact);
            request.setHttpMethod(1);
            request.setResponseClassType(Contact.class);
            request.setMethodId(52);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Method 53 with the id in the URL. A 200 answer posts the updated contact and reloads the
     * full list. An empty id is rejected before any request is built.
     */
    public void editContact(Contact contact, String contactId) {
        synchronized(this) {
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(contactId)) {
                Log.e("[Contacts]", "Edit contact aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", contactId  " + (contactId == null ? "null" : "empty"));
                return;
            }

            Log.d("[Contacts]", "Edit contact");

            RestRequest request = new RestRequest();

            request.addDynamicUrlPartParam(CONTACT_ID, contactId);

            //set the message data
            request.setMessageData(contact);
            request.setHttpMethod(2);

            request.setResponseClassType(Contact.class);

            request.setMethodId(53);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Wraps the bytes in BytesArray as the body for method 54. Success sets the image flag and
     * reloads the list, and a 415 answer shows the unsupported-type dialog.
     */
    public void setImage(byte[] image, String contactId) {
        synchronized(this) {
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(contactId)) {
                Log.e("[Contacts]", "Set image aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", contactId  " + (contactId == null ? "null" : "empty"));
                return;
            }

            Log.d("[Contacts]", "Set Image");

            BytesArray imageB64 = new BytesArray(image);
            RestRequest request = new RestRequest();

            request.addDynamicUrlPartParam(CONTACT_ID, contactId);

            //set the message data
            request.setMessageData(imageB64);
            request.setHttpMethod(1);

            request.setResponseClassType(Contact.class);

            request.setMethodId(54);

            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Method 55. Success reloads the full list, so the contact leaves the caches only when that
     * reload is answered. A 404 and other failures show different dialogs.
     */
    public void deleteContact(String contactId) {
        synchronized(this) {
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(contactId)) {
                Log.e("[Contacts]", "Delete contact aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", contactId  " + (contactId == null ? "null" : "empty"));
                return;
            }

            Log.d("[Contacts]", "Delete contact id:" + contactId);

            RestRequest request = new RestRequest();

            request.addDynamicUrlPartParam(CONTACT_ID, contactId);

            request.setHttpMethod(3);

            request.setResponseClassType(Contact.class);

            request.setMethodId(55);
            //set listeners for both success and error
            request.setRestResponseListener(this);
            //finally execute the request
            request.execute();
        }
    }

    /**
     * Replaces the caches with fresh ones at the default sizes and empties contactsById.
     * deviceContacts, both device caches and contactslist are not touched. The new-contact and image LiveData objects
     * are replaced, so observers taken before this stay on the old objects and receive nothing
     * further. cachedUCLiveById keeps the old cache until the next post.
     */
    public void clearAllData() {
        // postValue lets this run off the main thread, and observers of the group list then see an
        // empty list.
        groupsLiveData.postValue(new ArrayList<>());
        contactsById.clear();
        contactsByImAddress = new HashMap<>();
        contactsByNumber = new LruCache<>(200);
        ucContactsCache = new LruCache<>(200);
        groupsByName = new LruCache<>(10);
        contactIdsByPresenceUid = new HashMap<>();
        newContactLiveData = new MutableLiveData<>();
        newImageIdLiveData = new MutableLiveData<>();
    }


    /**
     * key is a presence uid. Each cached contact listed under it gets the new state in place and
     * is put again, which marks it most recently used. Ids missing from the cache are skipped. The
     * cache and the list are posted only when the uid has ids.
     */
    public void updateContactsListForContactPresence(String key, PresenceState state) {
        HashSet<String> contactIds = contactIdsByPresenceUid.get(key);
        if (contactIds != null && contactIds.size() > 0) {
            for (String id : contactIds) {

                if (!TextUtils.isEmpty(id)) {
                    Contact contact = getUCContactFromCache(id);
                    if (contact != null) {
                        contact.setPresenceState(state);
                        ucContactsCache.put(id, contact);
                    }
                }
            }

            // snapshot() copies entries from least to most recently used, so the posted list
            // follows recent use, not load order.
            final List<Contact> contacts = new ArrayList<>(ucContactsCache.snapshot().values());
            // notify any subscriber of new data
            cachedUCLiveById.postValue(ucContactsCache);
            contactslistPresence.postValue(contacts);
        }
    }

    public LiveData<Contact> getNewContact() {
        return newContactLiveData;
    }

    public void setNewContact(Contact newContact) {
        // postValue lets this be called from any thread.
        newContactLiveData.postValue(newContact);
    }

    public LiveData<Boolean> getNewImageId() {
        return newImageIdLiveData;
    }

    public void setNewImageId(boolean isImageUpdated) {
        newImageIdLiveData.postValue(isImageUpdated);
    }


    /**
     * Collects the given UC contacts from the cache or requests them from the server.
     *
     * @param searchedContactsList ids of the contacts to collect
     * @param isCacheUp            whether cached contacts may be used
     */
    public void getUCContactsFromIds(List<String> searchedContactsList, boolean isCacheUp) {
        // get updated contacts from server
        pendingContacts = new ArrayList<>();
        // pendingContacts is replaced on each call and shared with the method-50 handler, which
        // appends each fetched contact to it. With isCacheUp and a non-empty cache, a cached id is
        // taken directly; any other id is requested with method 50.
        for (int iPos = 0; iPos < searchedContactsList.size(); iPos++) {
            if (isCacheUp && ucContactsCache.size() > 0 && ucContactsCache.get(searchedContactsList.get(iPos)) != null) {
                pendingContacts.add(ucContactsCache.get(searchedContactsList.get(iPos)));
            } else {
                this.requestContactById(searchedContactsList.get(iPos), true);
            }
        }

        // A remote request made in the loop while logged in leaves singleFetchMode true, so the
        // cached part is not published here and the flag is cleared. Method-50 responses handled
        // after that see it false, so each one re-caches and posts the growing list. When
        // everything came from the cache, the list is cached and posted at once.
        if (!singleFetchMode) {
            cacheContactsList(pendingContacts, false);
            // notify any subscriber of new data
            contactslist.postValue(pendingContacts);
        } else {
            singleFetchMode = false;
        }
    }

    /**
     * Method 56. The response replaces the group list, and a 204 answer or an empty body gives an
     * empty list.
     */
    public void requestGroups() {
        synchronized(this) {
            if (!RestService.isLoggedIn()) {
                Log.e("[Contacts]", "Request for groups aborted. REST-UC is logged-out");
                return;
            }

            Log.d("[Contacts]", "Request for groups");

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            // set the payload class type which need to be  parsed
            request.setResponseClassType(ContactGroupResult.class);
            request.setMethodId(56);
            request.addParameterUserId();
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Method 58 with the group id in the URL. Success only shows a toast and does not reload the
     * groups, and a 404 shows the delete-group dialog.
     */
    public void deleteGroup(String groupId) {
        synchronized(this) {
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(groupId)) {
                Log.e("[Contacts]", "Delete group aborted. REST-UC is " + (RestService.isLoggedIn() ? "logged-in" : "logged-out") + ", contactId  " + (groupId == null ? "null" : "empty"));
                return;
            }

            Log.d("[Contacts]", "Delete group");

            RestRequest request = new RestRequest();

            request.setHttpMethod(3);
            request.addDynamicUrlPartParam(GROUP_ID, groupId);

            request.setResponseClassType(ContactGroupResult.class);

            request.setMethodId(58);
            request.addParameterUserId();
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Sends the group as the body with method 57. A 201 answer reloads the groups.
     */
    public void createGroup(ContactGroup group) {
        synchronized(this) {
            if (!RestService.isLoggedIn()) {
                Log.e("[Contacts]", "Request for groups aborted. REST-UC is logged-out");
                return;
            }

            Log.d("[Contacts]", "Create group");

            RestRequest request = new RestRequest();
            //set the message data
            request.setMessageData(group);
            request.setHttpMethod(1);
            // set the payload class type which need to be  parsed
            request.setResponseClassType(ContactGroup.class);
            request.setMethodId(57);
            request.addParameterUserId();
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Only empties and resizes groupsByName; names are added separately through setGroupForName.
     * The size check avoids resizing to zero, which LruCache rejects.
     */
    public void setGroups(ArrayList<ContactGroup> groups) {
        groupsByName.evictAll();
        if (groups.size() > 0)
            groupsByName.resize(groups.size());
        groupsLiveData.postValue(groups);
    }

    public MutableLiveData<ArrayList<ContactGroup>> getGroups() {
        return groupsLiveData;
    }

    public MutableLiveData<String> getSearchErrorField() {
        return searchErrorFieldLiveData;
    }

    public void setSearchErrorField(String name) {
        searchErrorFieldLiveData.postValue(name);
    }

    @Nullable
    public ContactGroup getGroupForName(String contactGroupName) {
        // Empty names return null without a lookup.
        return !TextUtils.isEmpty(contactGroupName) ? groupsByName.get(contactGroupName) : null;
    }

    public void setGroupForName(String contactGroupName, ContactGroup group) {
        if (!TextUtils.isEmpty(contactGroupName) && group != null) {
            groupsByName.put(contactGroupName, group);
        }
    }

    /**
     * Method 59, with the group id read from the group itself into the URL, so group must not be
     * null. Success posts the returned group to editedGroup.
     */
    public void updateGroup(ContactGroup group) {
        synchronized(this) {
            if (!RestService.isLoggedIn()) {
                Log.e("[Contacts]", "Request for update group aborted. REST-UC is logged-out");
                return;
            }
            String groupId = group.getGroupId();

            Log.d("[Contacts]", "Update group with " + groupId);

            RestRequest request = new RestRequest();

            //set the message data
            request.setHttpMethod(2);
            request.addDynamicUrlPartParam(GROUP_ID, groupId);
            request.setMessageData(group);

            //set the payload class type which need to be parsed
            request.setResponseClassType(ContactGroup.class);
            request.setMethodId(59);
            request.addParameterUserId();
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Only RestError instances are examined; other errors return false untouched. The status is 0
     * when there is no network response, so the status-specific branches do not match then. The
     * result is true only for an incremental fetch (method 503) answered with 500, which the code
     * reads as no modifications.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public boolean onErrorResponse(@NonNull VolleyError error) {
        boolean retry = false;
        final int responseCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        if (error instanceof RestError) {
            RestError restError = (RestError) error;
            switch (restError.methodId) {
                case 503:
                    if (responseCode == 500) {
                        // 500 means no contact modifications
                        Log.d("[Contacts]", "onErrorResponse (" + RestConstants.getMethodTextForMethodID(restError.methodId) + "): no contact modifications.\n"+restError.getErrorCodesList());
                        retry = true;
                    }
                    break;
                case 50:
                    // A missing contact is only logged; pendingContacts and contactsRequestState
                    // are left unchanged.
                    if (responseCode == 404) {
                        Log.e("[Contacts]", "Contact not found");
                    }
                    break;
                case 52:
                // Add and edit failures share one dialog, whatever the status.
                case 53:
                    Log.e("[Contacts]", "Add or edit contact failed");
                    showErrorDialog(R.string.add_contact_fail, false);
                    break;
                case 54:
                    if (responseCode == 415) {
                        Log.e("[Contacts]", "Image update failed, file type unsupported");
                        showErrorDialog(R.string.update_image_failed_unsupported, false);
                    } else {
                        Log.e("[Contacts]", "Image update failed");
                        showErrorDialog(R.string.update_image_failed, true);
                    }
                    break;
                case 55:
                    if (responseCode == 404) {
                        Log.e("[Contacts]", "Contact delete failed, Contact not found");
                        showErrorDialog(R.string.delete_contact_not_found, true);
                    } else {
                        Log.e("[Contacts]", "Delete Contact failed");
                        showErrorDialog(R.string.delete_contact_failed, true);
                    }
                    break;
                // Update and create failures show the dialog only for 404; other codes produce no
                // message.
                case 59:
                case 57:
                    if (responseCode == 404) {
                        showErrorDialog(R.string.update_group_error, true);
                    }
                    break;
                case 58:
                    if (responseCode == 404) {
                        showErrorDialog(R.string.delete_group_error, true);
                    }
                    break;
                default:
                    Log.e("[Contacts]", "No handling for '" + RestConstants.getMethodTextForMethodID(restError.methodId) + "'");
            }
        }
        return retry;
    }

    /**
     * Dispatches on the method id stamped on the originating request. responseContent, declared in
     * the method-51 case, is reused by later cases because the cases share one scope.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void onResponse(@NonNull RestResponse response) {
        final int methodId = response.getMethodId();
        final int responseCode = response.getHttpResponseCode();
        boolean getUsers = true;
        switch (methodId) {
            case 50:
                if (responseCode == 200) { /*Check success*/
                    Log.i("[Contacts]", "Contact Retrieved!");
                    Contact contact = (Contact) response.getResponseContent();
                    if (contact != null) {
                        pendingContacts.add(contact);
                    }
                    // When the flag is true, the contact is only collected. Otherwise the whole
                    // pendingContacts list is re-cached incrementally and posted, so each response
                    // posts everything gathered so far.
                    if (!singleFetchMode) {
                        cacheContactsList(pendingContacts, false);
                        // notify any subscriber of new data
                        contactslist.postValue(pendingContacts);
                    }
                }
                // Runs for any status, so a failed single fetch also ends the Requesting state.
                if (contactsRequestState.getValue() == ContactRequestState.Requesting.INSTANCE) {
                    contactsRequestState.postValue(ContactRequestState.Default.INSTANCE);
                }
                break;
            // Method 505: 200 merges the contact and 204 evicts the id read back from the request
            // URL. Only these two codes update lastRefreshTime, which getUsers tracks.
            case 505:
                if (responseCode == 200) { /*Check success*/
                    Log.i("[Contacts]", "Contact Retrieved!");
                    Contact contact = (Contact) response.getResponseContent();
                    addToContactsList(contact);
                } else if (responseCode == 204) {
                    GenericRequest restRequest = response.getRestRequest();
                    final String id = restRequest.getDynamicUrlPartParam(CONTACT_ID).toString();
                    evictContactById(id);
                } else {
                    getUsers = false;
                }
                if (getUsers)
                    lastRefreshTime = System.currentTimeMillis();
                break;
            // Method 51 full fetch. A non-200 answer becomes an empty result, and lastRefreshTime
            // moves only on 200. A 200 without a body skips both the update and the group reload.
            case 51:
                ContactResult responseContent;
                if (responseCode == 200) { /*Check success*/
                    lastRefreshTime = System.currentTimeMillis();
                    responseContent = (ContactResult) response.getResponseContent();
                } else {
                    responseContent = new ContactResult(); // contacts are empty
                }
                if (responseContent != null) {
                    setContacts(responseContent);
                    requestGroups();
                }
                break;
            // Method 503. Each modified contact passes through addToContactsList, which
            // republishes after every item. Other status codes change nothing here.
            case 503:
                if (responseCode == 200) { /*Check success*/
                    lastRefreshTime = System.currentTimeMillis();
                    ContactResult modifiedContacts = (ContactResult) response.getResponseContent();
                    for (int iPos = 0; modifiedContacts != null && iPos < modifiedContacts.size(); iPos++) {
                        addToContactsList(modifiedContacts.get(iPos));
                    }
                }
                break;

            // A create, edit, image or delete success (methods 52 to 55) ends with a full reload,
            // and the caches change only when that reload is answered.
            case 52:
                if (responseCode == 201) { /*Check success*/
                    Log.i("[Contacts]", "Contact Created!");
                    showToast(R.string.add_contact_success);

                    Contact newContact = (Contact) response.getResponseContent();
                    if (newContact != null) {
                        Log.i("[Contacts]", "Contact id: " + newContact.getContactId());
                        setNewContact(newContact);
                    }

                    //refresh the full contact list
                    requestContactsSince(0);
                }
                break;

            case 53:
                if (responseCode == 200) { /*Check success*/
                    Log.i("[Contacts]", "Contact Updated!");
                    showToast(R.string.update_contact_success);

                    Contact updatedContact = (Contact) response.getResponseContent();
                    if (updatedContact != null) {
                        Log.i("[Contacts]", "Contact id: " + updatedContact.getContactId());
                        setNewContact(updatedContact);
                    }

                    //refresh the full contact list
                    requestContactsSince(0);
                }
                break;
            case 54:
                if (responseCode == 200) { /*Check success*/
                    Log.i("[Contacts]", "Image Updated!");
                    // getInstance returns this same singleton, so this posts to this object's
                    // image flag.
                    Contacts.getInstance().setNewImageId(true);
                    showToast(R.string.update_image_success);

                    //refresh the full contact list
                    requestContactsSince(0);
                }
                break;
            case 55:
                if (responseCode == 200) { /*Check success*/
                    Log.i("[Contacts]", "Contact Deleted!");

                    showToast(R.string.delete_contact_success);

                    //refresh the full contact list
                    requestContactsSince(0);
                }
                break;
            // Method 500 search. It starts from an empty result, so a 204 publishes an empty list.
            // For a user-id search, the 204 also reports the user id, read from the SearchFilter
            // of the original request. A 200 without a body publishes nothing.
            case 500:
                responseContent = new ContactResult();
                if (responseCode == 200) { /*Check success*/
                    responseContent = (ContactResult) response.getResponseContent();
                } else if (responseCode == 204) {
                    GenericRequest restRequest = response.getRestRequest();
                    if (restRequest instanceof GsonRequest) {

                        Schema schema = ((GsonRequest) restRequest).getMessageData();
                        if (schema instanceof SearchFilter) {
                            final String filterField = ((SearchFilter) schema).getUserId();
                            if (!TextUtils.isEmpty(filterField)) {
                                setSearchErrorField(filterField);
                            }
                        }
                    }
                }
                if (responseContent != null) {
                    publishSearchResult(responseContent);
                }
                break;
            // Method 502 number lookup: 204 posts an empty list and 200 posts the server's result.
            // A 200 without a body posts nothing.
            case 502:
                responseContent = new ContactResult();

                if (responseCode == 200) { /*Check success*/
                    responseContent = (ContactResult) response.getResponseContent();
                } else if (responseCode == 204) {
                    Log.i("[Contacts]", "Contact not found 204!");
                }

                if (responseContent != null) {
                    Log.i("[Contacts]", "Contact Number Found " + responseContent.size());
                    retrieveContactsListByNumber.postValue(responseContent);
                }
                break;
            // Method 501: only the first match is stored by IM address and passed to
            // InstantMessaging to update chats for it. An empty result does nothing.
            case 501:
                if (responseCode == 200) { /*Check success*/
                    Log.i("[Contacts]", "Contact found!");
                    Object r = response.getResponseContent();
                    if (r instanceof ContactResult) {
                        ContactResult contacts = (ContactResult) r;
                        if (contacts.size() > 0) {
                            Contact selectedContact = contacts.get(0);
                            getInstance().cacheByImAddress(selectedContact);
                            InstantMessaging.getInstance().updateChatsForContact(selectedContact);
                        }
                    }
                }
                break;
            // Method 56: a ContactGroupResult body replaces the groups, and a null body or a 204
            // posts an empty list. A 200 with another body type changes nothing.
            case 56:
                if (responseCode == 200) { /*Check success*/
                    if (response.getResponseContent() instanceof ContactGroupResult) {
                        Log.i("[Contacts]", "Groups retrieved!");
                        setGroups((ContactGroupResult) response.getResponseContent());
                    }
                    if (response.getResponseContent() == null) {
                        Log.i("[Contacts]", "No groups retrieved!");
                        setGroups(new ArrayList<>());
                    }
                } else if (responseCode == 204) {
                    Log.i("[Contacts]", "Empty groups retrieved!");
                    setGroups(new ArrayList<>());
                }
                break;
            case 58:
                // A group deletion only shows a toast; the group list is not reloaded here.
                if (responseCode == 200) { /*Check success*/
                    Log.i("[Contacts]", "Group Deleted!");
                    showToast(R.string.delete_group_success);
                }
                break;
            case 57:
                // A created group triggers a group reload so observers see it.
                if (responseCode == 201) { /*Check success*/
                    Log.i("[Contacts]", "Group Created!");
                    showToast(R.string.create_group_success);
                    requestGroups();
                }
                break;
            case 59:
                // Only a ContactGroup body is posted; a 200 with another body shows nothing.
                if (responseCode == 200 && response.getResponseContent() instanceof ContactGroup) { /*Check success*/
                    Log.i("[Contacts]", "Group Updated!");
                    editedGroup.postValue((ContactGroup) response.getResponseContent());
                    showToast(R.string.update_group_success);
                }
                break;
            default:
                Log.e("[Contacts]", "No handling for '" + RestConstants.getMethodTextForMethodID(methodId) + "'");
        }
    }
}
