/*
 * Models one subscriber's permission entry: a subscriber string plus an integer permission code
 * that is written directly and read through three boolean checks. The checks compare the code
 * against literals that match the constants in PresenceSubscriberStatus. No constructor is
 * declared, so the implicit public one and the nested Binary factory both create instances.
 */
package com.jalnoren.osmc.webservice.presence;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class PresenceSubscriberPermission64 extends SoapSerializable{

    public class PresenceSubscriberStatus{
        public final static int Active = 0;
        public final static int Blocked = 1;
        public final static int Pending = 2;
        public final static int None = -1;
    }

    public static class Binary extends SoapSerializableBinary {
        @Override
        public SoapSerializable createInstance() {
            return new PresenceSubscriberPermission64();
        }
    }

    private static final SoapSerializableDescriptor[] descriptors = setupProperties();

    private static SoapSerializableDescriptor[]setupProperties() {
        return new SoapSerializableDescriptor[] {
                new SoapSerializableDescriptor(8206, 0, new SoapPropertyInfo[] {
                        new SoapPropertyInfo("subscriber", PropertyInfo.STRING_CLASS, 0),
                        new SoapPropertyInfo("permission", PropertyInfo.INTEGER_CLASS, 1)
                }),
        };
    }

    private int getPermission(){
        return getIntPropertyByNameNE("permission", 0);
    }

    public void setPermission(int permission){
        setPropertyByName("permission", permission);
    }

    /**
     * Tests against 0, the value of PresenceSubscriberStatus.Active; likewise 1 is Blocked and 2
     * is Pending, so a code of 2 makes only isPending true.
     */
    public boolean isAccepted(){
        return getPermission() == 0;
    }

    public boolean isBlocked(){
        return getPermission() == 1;
    }

    /**
     * A code of -1, the None constant, or any other value outside 0 to 2 makes all three checks
     * false.
     */
    public boolean isPending(){
        return getPermission() == 2;
    }

    public String getSubscriber(){
        return getStringPropertyByName("subscriber");
    }

    @Override
    public SoapSerializableDescriptor getDescriptor(int index) {
        return descriptors[index];
    }
}
