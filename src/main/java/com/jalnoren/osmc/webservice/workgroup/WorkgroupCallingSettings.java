/*
 * Carries a workgroup's calling settings as a SOAP-serializable record: the ONS string, an integer
 * routingMode, a default destination and an email. A Workgroup refers to it through its
 * callingSettings property. The class declares no accessors, so fields are read through the base
 * by-name methods.
 */
package com.jalnoren.osmc.webservice.workgroup;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class WorkgroupCallingSettings extends SoapSerializable {
    private static final SoapSerializableDescriptor[] descriptors = {
        new SoapSerializableDescriptor(0x1004, 0, new SoapPropertyInfo[] {
            new SoapPropertyInfo("ONS",                PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo("routingMode",        PropertyInfo.INTEGER_CLASS,1),
            new SoapPropertyInfo("defaultDestination", PropertyInfo.STRING_CLASS, 2),
            new SoapPropertyInfo("email",              PropertyInfo.STRING_CLASS, 3),
            })
    };
    /**
     * Gives the binary reader an empty instance to fill.
     */
    public static class Binary extends SoapSerializableBinary {
        protected SoapSerializable createInstance() { return new WorkgroupCallingSettings(); }
    }

    /**
     * Only descriptor index 0 exists.
     */
    public SoapSerializableDescriptor getDescriptor(int i) { return descriptors[i]; }
}
