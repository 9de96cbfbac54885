/*
 * Describes a public-number SOAP record with four string properties, countrycode, areacode,
 * locationcode and extension, for the shared SoapSerializable machinery, with no getters of its
 * own.
 */
package com.jalnoren.osmc.webservice.addresstranslator;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

/** @noinspection UnusedDeclaration*/
public class PublicNumber extends SoapSerializable {

    /**
     * Gives SoapSerializableBinary an empty PublicNumber to fill.
     */
    public static class Binary extends SoapSerializableBinary {

        protected SoapSerializable createInstance() {
            return new PublicNumber();
        }
    }

    /**
     * One descriptor at index 0 with string properties at positions 0 to 3.
     */
    private static final SoapSerializableDescriptor[] descriptors =
            new SoapSerializableDescriptor[] {
                    new SoapSerializableDescriptor(0x0000A003, 0, new SoapPropertyInfo[] {
                            new SoapPropertyInfo("countrycode", PropertyInfo.STRING_CLASS, 0),
                            new SoapPropertyInfo("areacode", PropertyInfo.STRING_CLASS, 1),
                            new SoapPropertyInfo("locationcode", PropertyInfo.STRING_CLASS, 2),
                            new SoapPropertyInfo("extension", PropertyInfo.STRING_CLASS, 3),
                    }),
            };

    /**
     * Any index other than 0 throws ArrayIndexOutOfBoundsException.
     */
    public SoapSerializableDescriptor getDescriptor(int index) {
        return descriptors[index];
    }
}
