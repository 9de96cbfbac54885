/*
 * Declares the serialized layout of a user's presence status: user id, integer status, timezone,
 * location, note and integer presence category at positions 0 to 5. It defines no accessors of its
 * own, so the values are reached only through the inherited base-class methods using these
 * property names. Instances come from the nested Binary factory or the implicit public
 * constructor.
 */
package com.jalnoren.osmc.webservice.presence;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class PresenceUserStatus64 extends SoapSerializable {

    public static class Binary extends SoapSerializableBinary {
        @Override
        public SoapSerializable createInstance() {
            return new PresenceUserStatus64();
        }
    }

    private static final SoapSerializableDescriptor[] descriptors = setupProperties();

    private static SoapSerializableDescriptor[] setupProperties() {
        return new SoapSerializableDescriptor[] {
                new SoapSerializableDescriptor(8205, 0, new SoapPropertyInfo[] {
                        new SoapPropertyInfo("userId", PropertyInfo.STRING_CLASS, 0),
                        new SoapPropertyInfo("userStatus", PropertyInfo.INTEGER_CLASS, 1),
                        new SoapPropertyInfo("timezone", PropertyInfo.STRING_CLASS, 2),
                        new SoapPropertyInfo("location", PropertyInfo.STRING_CLASS, 3),
                        new SoapPropertyInfo("note", PropertyInfo.STRING_CLASS, 4),
                        new SoapPropertyInfo("presenceCategory", PropertyInfo.INTEGER_CLASS, 5),
                }),
        };
    }

    @Override
    public SoapSerializableDescriptor getDescriptor(int index) {
        // The table holds a single descriptor, so index 0 is the only valid argument.
        return descriptors[index];
    }


}
