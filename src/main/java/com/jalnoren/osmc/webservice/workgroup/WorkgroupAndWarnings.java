/*
 * Bundles a workgroup with a list named warnings into one SOAP-serializable result. Both fields
 * are declared only as SoapSerializable, so the descriptor does not fix their concrete types. The
 * class has no accessors of its own; readers use the base by-name methods.
 */
package com.jalnoren.osmc.webservice.workgroup;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class WorkgroupAndWarnings  extends SoapSerializable {
    private static final SoapSerializableDescriptor[] descriptors = {
        new SoapSerializableDescriptor(0x1005, 0, new SoapPropertyInfo[] {
            new SoapPropertyInfo("workgroup",       SoapSerializable.class, 0),
            new SoapPropertyInfo("warnings",        PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 1),
            })
    };

    /**
     * Gives the binary reader an empty instance to fill.
     */
    public static class Binary extends SoapSerializableBinary {
        protected SoapSerializable createInstance() { return new WorkgroupAndWarnings(); }
    }

    public SoapSerializableDescriptor getDescriptor(int i) { return descriptors[i]; }
}
