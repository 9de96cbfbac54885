/*
 * Resolves a chat participant's names from Contacts by IM address and builds a display name from
 * them, caching it once it comes from names.
 */
package com.fennora.osmo.restservice.itemdata;

import android.text.TextUtils;

import com.fennora.osmo.restservice.servlet.Contacts;

import net.norrilio.webclient.protobuf.contact.Contact;

public class DataChatParticipant {
    private String contactId;
    private String firstName;
    private String imAddress;
    private String lastName;
    private String displayName;

    private DataChatParticipant(String imAddress) {
        this.imAddress = imAddress;
    }

    /**
     * An empty address skips the contact lookup and yields a participant holding only that
     * address. Otherwise the first name, last name and contactId are copied from the matching
     * contact, if there is one.
     */
    public static DataChatParticipant createParticipant(String imAddress) {
        if (TextUtils.isEmpty(imAddress)) {
            return new DataChatParticipant(imAddress);
        }

        DataChatParticipant participant = new DataChatParticipant(imAddress);
        Contact contact = Contacts.getInstance().getContactByImAddress(participant.getImAddress(), null);
        if(contact != null) {
            participant.setFirstName(contact.getFirstName());
            participant.setLastName(contact.getLastName());
            participant.contactId = contact.getContactId();
        }
        return participant;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * Uses the cached name first. Next it tries first and last name joined by a space when both
     * are non-null, or whichever one is present, and caches that result. Failing both, it returns
     * the IM address uncached, so names set later still take effect. First "A" and last "B" give
     * "A B".
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName)) return displayName;

        String displayName = "";
        if (getFirstName() != null) {
            displayName = displayName + getFirstName();
        }
        if (getLastName() != null) {
            if (!displayName.isEmpty()) {
                displayName = displayName + " " + getLastName();
            } else {
                displayName = getLastName();
            }
        }

        if (displayName.isEmpty()) {
            displayName = getImAddress();
        } else {
            setDisplayName(displayName);
        }

        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImAddress() {
        return imAddress;
    }

    public String getLastName() {
        return lastName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
