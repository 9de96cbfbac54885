/*
 * Models a presence record with a user id string and a vector of nested SoapSerializable entries,
 * and offers read-only getters for both. A single static descriptor, built once when the class
 * loads, lists the two properties with their types and positions. The getters look the values up
 * by those same property names. The constructor is private, so new instances come from the nested
 * Binary factory.
 */
package com.jalnoren.osmc.webservice.presence;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class PresenceAggMediaStatus64 extends SoapSerializable{
    public static class Binary extends SoapSerializableBinary {
        @Override
        public SoapSerializable createInstance() {
            return new PresenceAggMediaStatus64();
        }
    }
    private static final SoapSerializableDescriptor[] descriptors = setupProperties();

    private static SoapSerializableDescriptor[]setupProperties() {
        return new SoapSerializableDescriptor[] {
                new SoapSerializableDescriptor(8203, 0, new SoapPropertyInfo[] {
                        new SoapPropertyInfo("userId", PropertyInfo.STRING_CLASS, 0),
                        new SoapPropertyInfo("aggMediaPresence", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 1)
                }),
        };
    }

    // instances are created through Binary.createInstance()
    private PresenceAggMediaStatus64() {
    }

    public Vector getAggMediaPresence(){
        return getVectorPropertyByName("aggMediaPresence");
    }

    public String getUserId(){
        return getStringPropertyByName("userId");
    }

    @Override
    public SoapSerializableDescriptor getDescriptor(int index) {
        // Only index 0 exists in the table; any other index throws ArrayIndexOutOfBoundsException.
        return descriptors[index];
    }
}
