/*
 * Maps a normalized-number SOAP record onto named properties: one descriptor lists five properties
 * with their value classes and positions. Typed getters read them back by name, casting nested
 * records to PublicNumber, PrivateNumber and UserInfo. The nested Binary class gives
 * SoapSerializableBinary a fresh NormalizedNumber to fill.
 */
package com.jalnoren.osmc.webservice.addresstranslator;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class NormalizedNumber extends SoapSerializable {

    public static class Binary extends SoapSerializableBinary {

        protected SoapSerializable createInstance() {
            return new NormalizedNumber();
        }
    }

    /**
     * The only descriptor, at index 0; each SoapPropertyInfo pairs a property name with its value
     * class and position, and the getters below must use these same names.
     */
    private static final SoapSerializableDescriptor[] descriptors =
            new SoapSerializableDescriptor[] {
                    new SoapSerializableDescriptor(0x0000A002, 0, new SoapPropertyInfo[] {
                            new SoapPropertyInfo("normalizednumber", PropertyInfo.STRING_CLASS, 0),
                            new SoapPropertyInfo("typeofnumber", PropertyInfo.INTEGER_CLASS, 1),
                            new SoapPropertyInfo("publicnumber", SoapSerializable.class, 2),
                            new SoapPropertyInfo("privatenumber", SoapSerializable.class, 3),
                            new SoapPropertyInfo("userinfo", SoapSerializable.class, 4)
                    }),
    };

    /**
     * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
     */
    public SoapSerializableDescriptor getDescriptor(int index) {
        return descriptors[index];
    }

    public String getNormalizedNumber() {
        return getStringPropertyByName("normalizednumber");
    }

    /**
     * The cast throws ClassCastException if the stored record is of another SoapSerializable type;
     * the same holds for the other record getters.
     */
    public PrivateNumber getPrivateNumber() {
        return (PrivateNumber) getSoapSerializablePropertyByName("privatenumber");
    }

    public PublicNumber getPublicNumber() {
        return (PublicNumber) getSoapSerializablePropertyByName("publicnumber");
    }

    public String getTypeOfNumber() {
        return getStringPropertyByName("typeofnumber");
    }

    public UserInfo getUserInfo() {
        return (UserInfo) getSoapSerializablePropertyByName("userinfo");
    }
}
