/*
 * Represents one workgroup member as a SOAP-serializable record: contact details, a call-direction
 * preference, a role code, a user id and a presence code. Members come from the binary reader,
 * from serialized text, or from a contact when a workgroup adds one. Workgroup scans these objects
 * by getUser to answer membership and administrator questions.
 */
package com.jalnoren.osmc.webservice.workgroup;

import com.jalnoren.Resources;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.contact.BasicContact64;
import com.jalnoren.ui.Image;

import org.fenbedex.serialization.PropertyInfo;

public class WorkgroupMember extends SoapSerializable {
    private static final SoapSerializableDescriptor[] descriptors = {
        new SoapSerializableDescriptor(0x1002, 0, new SoapPropertyInfo[] {
            new SoapPropertyInfo("id",              PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo("name",            PropertyInfo.STRING_CLASS, 1),
            new SoapPropertyInfo("phone",           PropertyInfo.STRING_CLASS, 2),
            new SoapPropertyInfo("email",           PropertyInfo.STRING_CLASS, 3),
            new SoapPropertyInfo("preferCallOut",   PropertyInfo.BOOLEAN_CLASS, 4),
            new SoapPropertyInfo("roleType",        PropertyInfo.INTEGER_CLASS, 5),
            new SoapPropertyInfo("user",            PropertyInfo.STRING_CLASS, 6),
            new SoapPropertyInfo("presenceStatus",  PropertyInfo.INTEGER_CLASS, 7),
            })
    };

    public static class Binary extends SoapSerializableBinary {
        protected SoapSerializable createInstance() { return new WorkgroupMember(); }
    }

    /**
     * The roleType codes that Workgroup.isAdministrator compares against; an unset role is read as
     * Member.
     */
    public static class Role {
        public static final int Member = 0;
        public static final int Administrator = 1;
    }

    public WorkgroupMember() {};
    /**
     * Fills the new member from serialized text through setBinary64, passing the flags through
     * unchanged.
     */
    public WorkgroupMember(String serialData, int flags) { setBinary64(serialData, flags); }

    /**
     * Copies the display name, phone and email, and defaults preferCallOut to true. An empty user
     * id is turned into null, so an empty id and a missing one are handled the same way.
     */
    public WorkgroupMember(BasicContact64 contact) {
        String          contactUser;

        if (((contactUser = contact.getSymphoniaUserId()) == null) || (contactUser.length() <= 0))
            contactUser = null;

        setPropertyByName("name",           contact.getDisplayName());
        setPropertyByName("phone",          contact.getPhone());
        setPropertyByName("email",        contact.getEMail());
        setPropertyByName("preferCallOut", Boolean.TRUE);

        // When the contact has a user id, it is stored as user and external is set to FALSE.
        // Otherwise user stays unset and external is set to TRUE.
        if (contactUser != null) {
            setPropertyByName("user",          contactUser);
            setPropertyByName("external",      Boolean.FALSE);
        }
        else {
            setPropertyByName("external",      Boolean.TRUE);
        }
    }

    public String getName() { return getStringPropertyByName("name"); }
    public String getUser() { return getStringPropertyByName("user"); }

    /**
     * Chooses the dial-out image when preferCallOut reads true and the dial-in image otherwise.
     */
    public Image getDialDirectionIcon() {
        return Resources.getInstance().getImage(getBooleanPropertyByNameNE("preferCallOut") ? "Images/Workgroup/MemberDialOut" : "Images/Workgroup/MemberDialIn");
    }

    public SoapSerializableDescriptor getDescriptor(int i) { return descriptors[i]; }
}
