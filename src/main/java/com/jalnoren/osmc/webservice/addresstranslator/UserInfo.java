/*
 * Describes a user-info SOAP record holding a string userid and an integer associationtype, for
 * the shared SoapSerializable machinery.
 */
package com.jalnoren.osmc.webservice.addresstranslator;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

/** @noinspection UnusedDeclaration*/
public class UserInfo extends SoapSerializable {

    /**
     * Gives SoapSerializableBinary an empty UserInfo to fill.
     */
    public static class Binary extends SoapSerializableBinary {

        protected SoapSerializable createInstance() {
            return new UserInfo();
        }
    }

    private static final SoapSerializableDescriptor[] descriptors =
            new SoapSerializableDescriptor[] {
                    new SoapSerializableDescriptor(0x0000A005, 0, new SoapPropertyInfo[] {
                            new SoapPropertyInfo("userid", PropertyInfo.STRING_CLASS, 0),
                            new SoapPropertyInfo("associationtype", PropertyInfo.INTEGER_CLASS, 1)
                    }),
            };

    /**
     * Only index 0 exists; other indices throw ArrayIndexOutOfBoundsException.
     */
    public SoapSerializableDescriptor getDescriptor(int index) {
        return descriptors[index];
    }
}
