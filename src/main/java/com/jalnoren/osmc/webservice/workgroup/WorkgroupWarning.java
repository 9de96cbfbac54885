/*
 * Holds one warning as a SOAP-serializable record: a subject, an integer type, a message text and
 * a suggestion text. The class has no accessors of its own; readers use the base by-name methods.
 * Only descriptor index 0 exists.
 */
package com.jalnoren.osmc.webservice.workgroup;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class WorkgroupWarning extends SoapSerializable {
    private static final SoapSerializableDescriptor[] descriptors = {
        new SoapSerializableDescriptor(0x1006, 0, new SoapPropertyInfo[] {
            new SoapPropertyInfo("subject",     PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo("type",        PropertyInfo.INTEGER_CLASS,1),
            new SoapPropertyInfo("message",     PropertyInfo.STRING_CLASS, 2),
            new SoapPropertyInfo("suggestion",  PropertyInfo.STRING_CLASS, 3),
            })
    };

    /**
     * Gives the binary reader an empty WorkgroupWarning to fill.
     */
    public static class Binary extends SoapSerializableBinary {
        protected SoapSerializable createInstance() { return new WorkgroupWarning(); }
    }

    public SoapSerializableDescriptor getDescriptor(int i) { return descriptors[i]; }
}
