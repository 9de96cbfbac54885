/*
 * Mutable holder for one contact's or call party's details, with string fields defaulting to empty
 * rather than null, a copy constructor and a toString for logging.
 */
package com.fennora.osmo.phone;

import android.graphics.drawable.Drawable;

public class ContactData {

    public String displayName = "";
    public String phoneNumber = "";
    public String originalDialedNumber = "";
    public String label = "";
    public long id;
    public String customRingtone = "";
    public Drawable photo = null;

    public int type;

    public ContactData() {

    }

    /**
     * Copies each field by plain assignment, so the copy and the source share the same photo
     * Drawable object; setting a field on one later does not change the other.
     */
    public ContactData(ContactData in) {

        this.displayName = in.displayName;
        this.phoneNumber = in.phoneNumber;
        this.originalDialedNumber = in.originalDialedNumber;
        this.label = in.label;
        this.customRingtone = in.customRingtone;
        this.photo = in.photo;
        this.id = in.id;
        this.type = in.type;
    }

    @Override
    public String toString() {
        return "ContactData{" +
                "displayName='" + displayName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", originalDialedNumber='" + originalDialedNumber + '\'' +
                ", label='" + label + '\'' +
                ", id=" + id +
                ", type=" + type +
                '}';
    }

}
