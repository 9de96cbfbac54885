/*
 * Describes a private-number SOAP record with six string properties, l2Code through phonecontext,
 * for the shared SoapSerializable machinery. It defines no getters, so values are read through the
 * base class's by-name lookups.
 */
package com.jalnoren.osmc.webservice.addresstranslator;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

/** @noinspection UnusedDeclaration*/
public class PrivateNumber extends SoapSerializable {

    /**
     * Gives SoapSerializableBinary an empty PrivateNumber to fill.
     */
    public static class Binary extends SoapSerializableBinary {

        protected SoapSerializable createInstance() {
            return new PrivateNumber();
        }
    }

    /**
     * One descriptor at index 0; the names, string classes and positions 0 to 5 fix how each
     * property is matched.
     */
    private static final SoapSerializableDescriptor[] descriptors =
            new SoapSerializableDescriptor[] {
                    new SoapSerializableDescriptor(0x0000A004, 0, new SoapPropertyInfo[] {
                            new SoapPropertyInfo("l2Code", PropertyInfo.STRING_CLASS, 0),
                            new SoapPropertyInfo("l1Code", PropertyInfo.STRING_CLASS, 1),
                            new SoapPropertyInfo("l0Code", PropertyInfo.STRING_CLASS, 2),
                            new SoapPropertyInfo("extension", PropertyInfo.STRING_CLASS, 3),
                            new SoapPropertyInfo("privatenumber", PropertyInfo.STRING_CLASS, 4),
                            new SoapPropertyInfo("phonecontext", PropertyInfo.STRING_CLASS, 5),
                    }),
            };

    /**
     * Any index other than 0 throws ArrayIndexOutOfBoundsException.
     */
    public SoapSerializableDescriptor getDescriptor(int index) {
        return descriptors[index];
    }
}
