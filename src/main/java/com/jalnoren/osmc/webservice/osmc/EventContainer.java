/*
 * Carries any Event in serialized form. setEvent copies an event's id, data and index into this
 * container's properties. getEvent reverses the copy by asking
 * SoapSerializable.getSerializableInstance for an object keyed by the stored event id, then
 * handing it the data and index. The nested Binary lets the container itself travel as a data64
 * string.
 */
package com.jalnoren.osmc.webservice.osmc;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class EventContainer extends SoapSerializable
{
   private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
        new SoapSerializableDescriptor( 36869, 0, new SoapPropertyInfo[]{
			new SoapPropertyInfo ("eventId", PropertyInfo.INTEGER_CLASS, 0),
			new SoapPropertyInfo ("descriptorVersion", PropertyInfo.INTEGER_CLASS, 1),
			new SoapPropertyInfo ("data", byte[].class, 2),
			new SoapPropertyInfo ("eventIndex", PropertyInfo.INTEGER_CLASS, 3)
        })
    };

    public EventContainer()
    {
    }

    public EventContainer(String data64,int version)
    {
	// Loads all properties from the encoded string at construction time.
	super.setBinary64( data64, version );
    }

    private byte[] getData()
    {
        return getByteArrayPropertyByName("data");
    }

    private int getEventId()
    {
        return getIntPropertyByNameNE( "eventId", 0 );
    }

    private int getEventIndex()
    {
        return getIntPropertyByNameNE( "eventIndex", -1 );
    }

    private void setData(byte[] data)
    {
        setPropertyByName("data", data);
    }

    private void setEventId(int eventId)
    {
        setPropertyByName("eventId", Integer.valueOf(eventId));
    }

    private void setEventIndex(int eventIndex)
    {
        setPropertyByName("eventIndex",Integer.valueOf(eventIndex));
    }

    @Override
    public SoapSerializableDescriptor getDescriptor( int index )
    {
        return descriptors[index];
    }

    public Event getEvent()
    {
    	// Passes the stored event id and 0 to the instance lookup and casts the result to Event,
    	// so a non-Event result throws ClassCastException. A null result skips the setup and is
    	// returned as null.
    	Event e = (Event) SoapSerializable.getSerializableInstance( getEventId(), 0 );
    	if ( null != e ) {
    		e.setData( getEventId(), getData() );
    		// The index is applied after setData, so any index that setData assigns is replaced by
    		// the stored one, -1 if unset.
    		e.setEventIndex( getEventIndex() );
    	}
    	return e;
    }

    public void setEvent(Event event)
    {
        // Only the three descriptor fields are copied; eventSubId and the event's properties table
        // are not carried over.
        setEventId(event.getEventId());
        setData(event.getData());
        setEventIndex(event.getEventIndex());
    }

    public static class Binary
            extends SoapSerializableBinary
    {
        @Override
        public SoapSerializable createInstance()
        {
            return new EventContainer();
        }
    }
}
