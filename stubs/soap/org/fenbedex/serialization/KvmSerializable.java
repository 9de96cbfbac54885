/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers (SoapSerializable implements it).
 */
package org.fenbedex.serialization;

import java.util.Hashtable;

/** An object the envelope writes and reads property by property. */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info with the name and type of property index; properties may be null. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
