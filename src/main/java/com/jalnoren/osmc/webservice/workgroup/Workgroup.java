/*
 * Holds one workgroup record that travels through the SOAP serialization layer. Its fields are
 * declared once in the descriptor table and read back through the base class's by-name accessors.
 * The nested Binary class supplies empty instances for the binary reader to fill. WorkgroupStatus
 * turns a status code into the text used as a localization key and as an icon path. A comparer
 * that orders by upper-cased name and a matcher that compares ids are each built on first request
 * and then shared. Member queries scan the memberList vector for a case-insensitive user match,
 * and addMember creates that vector on the first add and stores it back.
 */
package com.jalnoren.osmc.webservice.workgroup;

import com.jalnoren.IComparer;
import com.jalnoren.ILocalization;
import com.jalnoren.IMatcher;
import com.jalnoren.Resources;
import com.jalnoren.osmc.ILocalUser;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.contact.BasicContact64;
import com.jalnoren.osmc.webservice.virtualconference.VirtualConference;
import com.jalnoren.ui.Image;

import java.util.Locale;
import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class Workgroup extends SoapSerializable {
    /**
     * The string names here are the keys the getters below pass to the by-name accessors, and each
     * entry's last argument is its index, matching its position. getDescriptor returns entries
     * from this array, which holds a single descriptor at index 0.
     */
    private static final SoapSerializableDescriptor[] descriptors = {
        new SoapSerializableDescriptor(0x1001, 0, new SoapPropertyInfo[] {
            new SoapPropertyInfo("id",              PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo("name",            PropertyInfo.STRING_CLASS, 1),
            new SoapPropertyInfo("description",     PropertyInfo.STRING_CLASS, 2),
            new SoapPropertyInfo("creator",         PropertyInfo.STRING_CLASS, 3),
            new SoapPropertyInfo("purgeInactivity", PropertyInfo.INTEGER_CLASS,4),
            new SoapPropertyInfo("urls",            PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.STRING_CLASS), 5),
            new SoapPropertyInfo("memberList",      PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 6),
            new SoapPropertyInfo("conference",      SoapSerializable.class, 7),
            new SoapPropertyInfo("callingSettings", SoapSerializable.class, 8),
            })
    };

    /**
     * Gives the base binary reader a fresh, empty Workgroup to fill.
     */
    public static class Binary extends SoapSerializableBinary {
        protected SoapSerializable createInstance() { return new Workgroup(); }
    }

    public static class WorkgroupStatus {
        public static final int Inactive = 0;
        public static final int Active = 1;

        /**
         * The English status text is the lookup key, so any code other than Active is localized as
         * "Inactive".
         */
        public static String getFriendlyString(ILocalization localiztion, int status) {
            return localiztion.getLocalized(getString(status));
        }

        public static String getIconFileName(int status) {
            return "Images/Workgroup/" + getString(status);
        }

        /**
         * Only Active maps to "Active". Every other value, including negative or unknown codes,
         * keeps the "Inactive" default: 1 gives "Active", while 0 or 7 give "Inactive".
         */
        public static String getString(int status) {
            String ret = "Inactive";

            switch (status) {
                case Active: ret = "Active"; break;
            }

            return ret;
        }
    }

    /**
     * The stored value is cast to Vector. The callers below treat null as a workgroup with no
     * members yet.
     */
    private Vector getMemberList() { return (Vector) getPropertyByName("memberList"); }

    private String getName() { return getStringPropertyByNameNE("name"); }

    public String getId() { return getStringPropertyByNameNE("id"); }

    /**
     * Built on the first call and cached in the static field. Both names are upper-cased in the
     * default locale, so case does not affect the order: "alpha" against "Beta" compares "ALPHA"
     * with "BETA" and gives a negative result.
     */
    public static IComparer getComparer() {
        if (comparer == null) {
            comparer = new IComparer() {
                public boolean equals(Object item1, Object item2) { return compare(item1, item2) == 0; }
                public int compare(Object item1, Object item2) {
                    return nameOf((Workgroup)item1).toUpperCase(Locale.getDefault()).compareTo(nameOf((Workgroup)item2).toUpperCase(Locale.getDefault()));
                }
            };
        }
        return comparer;
    }

    /**
     * Two workgroups match when their ids are equal, case-sensitively, whatever their names are.
     */
    public static IMatcher getMatcher() {
        if (matcher == null) {
            matcher = new IMatcher() {
                public boolean match(Object item1, Object item2) {
                    return ((Workgroup)item1).getId().equals(((Workgroup)item2).getId());
                }
            };
        }
        return matcher;
    }

    public String getDescription() {
        return getStringPropertyByNameNE("description");
    }

    /**
     * Always builds the path from WorkgroupStatus.Inactive, so the icon does not depend on this
     * workgroup's data.
     */
    public Image GetStatusIcon() {
        return Resources.getInstance().getImage(WorkgroupStatus.getIconFileName(WorkgroupStatus.Inactive));
    }

    /**
     * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
     */
    public SoapSerializableDescriptor getDescriptor(int i) { return descriptors[i]; }

    /**
     * Returns null when the conference property is unset or holds a type other than
     * WorkgroupConference.
     */
    public WorkgroupConference getConference() {
        Object conf = getPropertyByName("conference");
        WorkgroupConference ret = null;

        if (conf instanceof WorkgroupConference)
            ret = (WorkgroupConference)conf;

        return ret;
    }

    /**
     * Turns the stored conference's id into a live VirtualConference through the session context.
     * Returns null when no WorkgroupConference is stored; otherwise returns whatever the session
     * gives back for that id.
     */
    public VirtualConference getVirtualConference(ILocalUser sessionContext) {
        VirtualConference ret = null;
        Object vc = getPropertyByName("conference");

        if (vc instanceof WorkgroupConference)
            ret = sessionContext.getConferenceByConferenceId(((WorkgroupConference)vc).getId());

        return ret;
    }

    /**
     * Checks only the first member whose user matches case-insensitively, then stops. Returns
     * false when there is no list or no match.
     */
    public boolean isAdministrator(String user) {
        Vector members =  getMemberList();
        boolean ret = false;

        if (members != null) {
            int count = members.size();
            ret = false;

            for (int i = 0; i < count; i++) {
                WorkgroupMember member = (WorkgroupMember)members.elementAt(i);

                if (member.getUser().equalsIgnoreCase(user)) {
                    // A member with no roleType set counts as Member, so only an explicit
                    // Administrator value returns true.
                    ret = (member.getIntPropertyByNameNE("roleType", WorkgroupMember.Role.Member) == WorkgroupMember.Role.Administrator);
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Returns true at the first case-insensitive user match and false for a missing list.
     */
    public boolean containsMember(String userId) {
        Vector members =  getMemberList();
        boolean ret = false;

        if (members != null) {
            int count = members.size();

            for (int i = 0; i < count; i++) {
                WorkgroupMember member = (WorkgroupMember)members.elementAt(i);

                if (member.getUser().equalsIgnoreCase(userId)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * The WorkgroupMember constructor copies the contact's fields into a new entry before it is
     * appended.
     */
    public void addMember(BasicContact64 contact) {
        this.addMemberEntry(new WorkgroupMember(contact));
    }

    // Creates the member list on first use
    private void addMemberEntry(WorkgroupMember m) {
        // A new Vector is stored with setPropertyByName so that later getMemberList calls see it.
        // An existing vector is appended to in place.
        Vector members = getMemberList();

        if (members == null) {
            members = new Vector();

            members.addElement(m);
            this.setPropertyByName("memberList", members);
        }
        else {
            members.addElement(m);
        }
    }

    /**
     * Static fields shared by all instances, filled lazily by getComparer and getMatcher.
     */
    private static IComparer comparer = null;
    private static IMatcher matcher = null;

    /**
     * Package-level static access lets the anonymous comparer read the private name.
     */
    static String nameOf(Workgroup item) { return item.getName(); }
}
