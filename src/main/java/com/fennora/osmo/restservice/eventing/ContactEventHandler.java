/*
 * Routes contact events by type. Presence changes update the contact list directly, and group
 * changes trigger a fresh group request. Contact-list changes go through a shared
 * MultiEventBundler keyed by contact id before that contact is fetched again and refreshed.
 */
package com.fennora.osmo.restservice.eventing;

import android.content.Context;

import com.fennora.osmo.restservice.servlet.Contacts;
import com.torrovo.osmo.util.throttle.MultiEventBundler;

import net.norrilio.webclient.protobuf.contact.ContactEvent;
import net.norrilio.webclient.protobuf.contact.PresenceState;

class ContactEventHandler {
    
    /**
     * Shared by all contact-list changes; refreshContact removes a contact id from it once that
     * contact's refresh has been requested.
     */
    private static final MultiEventBundler bundler = new MultiEventBundler("[ContactEventHandler]");
    
    
    private static void handleContactListChanged(ContactEvent.ContactListChangedEvent event) {
        if (event == null) {
            return;
        }
        if (!"CONTACT_LIST_CHANGED".equalsIgnoreCase(event.getEventType())) {
            // other event types are ignored
            return;
        }
        
        final String contactId = event.getContactId();
        // Each change is registered under its contact id with the value 200L, and the refresh
        // callback captures that id so the matching contact is the one refreshed.
        bundler.addEvent(contactId, 200L, "CONTACT_LIST_CHANGED", () -> refreshContact(contactId));
    }
    
    private static void requestContactGroups(Context context) {
        Contacts.getInstance().requestGroups();
    }
    
    private static void handlePresenceChanged(Context context, ContactEvent.PresenceChangedEvent event) {
        
        if (event == null) {
            return;
        }
        if (!"CONTACT_PRESENCE_CHANGE".equalsIgnoreCase(event.getEventType())) {
            // other event types are ignored
            return;
        }
        String contactId = event.getPresenceuid();
        PresenceState presence = event.getNewState();
        
        // process the contact presence information
        Contacts.getInstance().updateContactsListForContactPresence(contactId, presence);
    }
    
    private static void refreshContact(String contactId) {
        Contacts.getInstance().getAndRefreshUCContactsFromId(contactId);
        bundler.remove(contactId);
    }
    
    
    static void manageEvent(Context context, ContactEvent contactEvent) {
        if (contactEvent == null) {
            return;
        }
        // Types other than the three listed fall through with no action. Each handler also returns
        // early on a null sub-event or on an eventType that does not match, compared ignoring
        // case.
        switch (contactEvent.getType()) {
            case "CONTACT_PRESENCE_CHANGE":
                handlePresenceChanged(context, contactEvent.getPresenceChangedEvent());
                break;
            case "CONTACT_GROUP_CHANGED":
                requestContactGroups(context);
                break;
            case "CONTACT_LIST_CHANGED":
                handleContactListChanged(contactEvent.getContactListChangedEvent());
                break;
        }
    }
    
}
