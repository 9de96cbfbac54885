/*
 * Describes the conference attached to a workgroup as a SOAP-serializable record. It holds an id,
 * integer join and call-out modes, two flags, a bridge number, a pin and a nested webConference
 * object. Workgroup.getConference returns this type, and Workgroup.getVirtualConference passes its
 * id to the session to find the live conference.
 */
package com.jalnoren.osmc.webservice.workgroup;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class WorkgroupConference extends SoapSerializable {
    private static final SoapSerializableDescriptor[] descriptors = {
        new SoapSerializableDescriptor(0x1003, 0, new SoapPropertyInfo[] {
            new SoapPropertyInfo("id",            PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo("joinMode",      PropertyInfo.INTEGER_CLASS,1),
            new SoapPropertyInfo("callOutMode",   PropertyInfo.INTEGER_CLASS,2),
            new SoapPropertyInfo("recordName",    PropertyInfo.BOOLEAN_CLASS,3),
            new SoapPropertyInfo("isLeaderless",  PropertyInfo.BOOLEAN_CLASS,4),
            new SoapPropertyInfo("bridgeNumber",  PropertyInfo.STRING_CLASS, 5),
            new SoapPropertyInfo("pin",           PropertyInfo.STRING_CLASS, 6),
            new SoapPropertyInfo("webConference", SoapSerializable.class, 7),
            })
    };

    public static class Binary extends SoapSerializableBinary {
        protected SoapSerializable createInstance() { return new WorkgroupConference(); }
    }

    /**
     * Reads with getStringPropertyByName, not the NE variant Workgroup uses, so the result depends
     * on that base method's handling of an unset id.
     */
    public String getId() { return getStringPropertyByName("id"); }

    /**
     * Only descriptor index 0 exists.
     */
    public SoapSerializableDescriptor getDescriptor(int i) { return descriptors[i]; }
}
