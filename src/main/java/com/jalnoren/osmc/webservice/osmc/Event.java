/*
 * Abstract base for events: eventId, the data bytes and eventIndex live in the serialized
 * properties named by its single descriptor. Subclasses decode the bytes in setData and may fill
 * the separate properties table and eventSubId, which the descriptor does not list.
 */
package com.jalnoren.osmc.webservice.osmc;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.util.Hashtable;

import org.fenbedex.serialization.PropertyInfo;

public abstract class Event extends SoapSerializable
{
   private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
        new SoapSerializableDescriptor( 36870, 0, new SoapPropertyInfo[]{
        	new SoapPropertyInfo ("eventId", PropertyInfo.INTEGER_CLASS, 0),
        	new SoapPropertyInfo ("data", byte[].class, 1),
        	new SoapPropertyInfo ("eventIndex", PropertyInfo.INTEGER_CLASS, 2)
        })
    };

    /**
     * Filled by subclasses and read back by getEventProperty; as a Hashtable lookup it throws
     * NullPointerException on a null name.
     */
    protected final Hashtable properties = new Hashtable();

    private int eventSubId = 0;

    public byte[] getData()
    {
        return getByteArrayPropertyByName( "data" );
    }

    @Override
    public SoapSerializableDescriptor getDescriptor( int index )
    {
        return descriptors[index];
    }

    public int getEventId()
    {
        return getIntPropertyByNameNE( "eventId", 0 );
    }

    public int getEventIndex()
    {
        // Uses -1 rather than 0 as the fallback, so an unset index stays distinct from index 0.
        return getIntPropertyByNameNE( "eventIndex", -1 );

    }

    public Object getEventProperty (String name) {
    	return properties.get( name );
    }

    public int getEventSubId()
    {
        return eventSubId;
    }

    /**
     * Subclasses receive the raw bytes together with the id they belong to;
     * EventContainer.getEvent calls this on a freshly created instance.
     */
    public abstract void setData( int eventId, byte[] data );

    protected void setEventId( int eventId )
    {
        setPropertyByName( "eventId", Integer.valueOf(eventId) );
    }

    public void setEventIndex( int eventIndex )
    {
        setPropertyByName( "eventIndex", Integer.valueOf(eventIndex) );
    }

    protected void setEventSubId( int eventSubId )
    {
        this.eventSubId = eventSubId;
    }
}
