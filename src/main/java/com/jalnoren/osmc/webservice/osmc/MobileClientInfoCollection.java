/*
 * Read-only view of client settings: a new token, presence status, a vector of rule objects, a
 * latest-version object, a note and location, time zones with a DST flag and a default locale. Its
 * constructor is private, so instances come from the nested Binary's createInstance and are loaded
 * through setBinary64. It has getters but no setters.
 */
package com.jalnoren.osmc.webservice.osmc;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class MobileClientInfoCollection extends SoapSerializable
{
    private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
        new SoapSerializableDescriptor( 36867, 0, new SoapPropertyInfo[]{
            new SoapPropertyInfo ("newToken", PropertyInfo.STRING_CLASS, 0),			
            new SoapPropertyInfo ("presenceStatus", PropertyInfo.INTEGER_CLASS, 1),
            new SoapPropertyInfo ("rules", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 2),
            new SoapPropertyInfo ("latestClientVersion", SoapSerializable.class, 3),
            new SoapPropertyInfo ("note", PropertyInfo.STRING_CLASS, 4),
            new SoapPropertyInfo ("location", PropertyInfo.STRING_CLASS, 5),
            new SoapPropertyInfo ("currentTimeZone", PropertyInfo.STRING_CLASS, 6),
            new SoapPropertyInfo ("homeTimeZone", PropertyInfo.STRING_CLASS, 7),
            new SoapPropertyInfo ("defaultLocale", PropertyInfo.STRING_CLASS, 8),
            new SoapPropertyInfo ("currentTimeZoneUseDST", PropertyInfo.BOOLEAN_CLASS, 9)
        })
    };

    /**
     * Private, yet reachable from the nested Binary class because Java lets a nested class call
     * its enclosing class's private constructor.
     */
    private MobileClientInfoCollection()
    {
    }

    public static class Binary
        extends SoapSerializableBinary
    {
        @Override
        public SoapSerializable createInstance()
        {
            return new MobileClientInfoCollection();
        }
    }

    public String getCurrentTimeZone()
    {
        return getStringPropertyByName("currentTimeZone");
    }

    public boolean getCurrentTimeZoneUseDST()
    {
        return getBooleanPropertyByNameNE("currentTimeZoneUseDST");
    }

    public String getDefaultLocale()
    {
        return getStringPropertyByName("defaultLocale");
    }

    @Override
    public SoapSerializableDescriptor getDescriptor( int index )
    {
        return descriptors[index];
    }

    public String getHomeTimeZone()
    {
        return getStringPropertyByName("homeTimeZone");
    }

    public Version getLatestClientVersion()
    {
        Object value = getPropertyByName( "latestClientVersion" );
        // Returns null when the property is unset or when the stored object is not a Version, even
        // though the descriptor only asks for a SoapSerializable.
        return value instanceof Version ? (Version) value : null;
    }

    public String getLocation()
    {
        return getStringPropertyByName("location");
    }

    public String getNote()
    {
        return getStringPropertyByName("note");
    }

    public Vector getRules()
    {
        // Items come back typed as the descriptor declares them, as SoapSerializable objects, so
        // callers must cast them.
        return getVectorPropertyByName("rules");
    }
}
