/*
 * Holds a recurrence id and calendar text for one occurrence and acts as its own protostuff
 * schema. The single DEFAULT_INSTANCE, returned by getSchema and cachedSchema, reads and writes
 * every instance through mergeFrom and writeTo. Java serialization also runs through GraphIOUtil
 * into those two methods, with this object serving as both message and schema. The field numbers 1
 * and 2 must stay the same across getFieldName, __fieldMap, mergeFrom and writeTo, so a change to
 * one must be made in all four.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

public final class ConferenceOccurrance implements Externalizable, Message<ConferenceOccurrance>, Schema<ConferenceOccurrance>{
    
    
    public static Schema<ConferenceOccurrance> getSchema() {
        return DEFAULT_INSTANCE;
    }

    public static ConferenceOccurrance getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Created during class initialization, before __fieldMap further down is filled. This works
     * because the constructor reads no static field.
     */
    static final ConferenceOccurrance DEFAULT_INSTANCE = new ConferenceOccurrance();
    
    private String recurrenceId;
    private String calendarData;
    
    public ConferenceOccurrance() {
        
    }
    
    public String getRecurrenceId() {
        return recurrenceId;
    }
    
    public void setRecurrenceId(String recurrenceId) {
        this.recurrenceId = recurrenceId;
    }
    
    public String getCalendarData() {
        return calendarData;
    }
    
    public void setCalendarData(String calendarData) {
        this.calendarData = calendarData;
    }
    
    // java serialization
    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited message into this object. Fields absent from the stream keep
        // their current values, which are null on a freshly built instance.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
    
    
    // Schema<T>
    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "recurrenceId";
            case 2: return "calendarData";
            // Any number other than 1 or 2 gives null.
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Names that are not field names map to 0, a number that no field uses.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("recurrenceId", 1);
        __fieldMap.put("calendarData", 2);
    }
    
    @Override
    public boolean isInitialized(ConferenceOccurrance message)
    {
        // Both fields are optional, so any instance counts as complete, even when both are null.
        return true;
    }
    
    @Override
    public ConferenceOccurrance newMessage()
    {
        return new ConferenceOccurrance();
    }

    @Override
    public String messageName()
    {
        return ConferenceOccurrance.class.getSimpleName();
    }
    
    @Override
    public String messageFullName()
    {
        return ConferenceOccurrance.class.getName();
    }    
    
    @Override
    public Class<ConferenceOccurrance> typeClass()
    {
        return ConferenceOccurrance.class;
    }
    
    @Override
    public Schema<ConferenceOccurrance> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    
    @Override
    public void mergeFrom(Input input, ConferenceOccurrance message) throws IOException
    {
        // readFieldNumber yields 0 at the end of the message, which ends the loop. If a field
        // number appears twice, its last value wins.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;                    
                case 1:
                    message.recurrenceId = input.readString();
                    break;
                case 2:
                    message.calendarData = input.readString();
                    break;
                default:
                    // Skips fields numbered other than 1 or 2, so a stream carrying extra fields
                    // still loads.
                    input.handleUnknownField(number, this);                
            }   
        }
    }
    
    
    @Override
    public void writeTo(Output output, ConferenceOccurrance message) throws IOException
    {
        // Null fields are left out of the output. mergeFrom then sees them as absent, so they stay
        // null on the reading side.
        if(message.recurrenceId != null)
            output.writeString(1, message.recurrenceId, false);
        
        if(message.calendarData != null)
            output.writeString(2, message.calendarData, false);
    }
    


    public boolean equals(final Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof ConferenceOccurrance))
            return false;
        
        final ConferenceOccurrance that = (ConferenceOccurrance)o;
        // Two nulls count as equal. Exactly one null, caught by the XOR, makes the objects
        // unequal.
        if(this.recurrenceId != null && that.recurrenceId != null)
        {
            if(!this.recurrenceId.equals(that.recurrenceId))
                return false;
        }
        else if(this.recurrenceId != null ^ that.recurrenceId != null)
            return false;
        
        if(this.calendarData != null && that.calendarData != null)
        {
            if(!this.calendarData.equals(that.calendarData))
                return false;
        }
        else if(this.calendarData != null ^ that.calendarData != null)
            return false;
        
        return true;
    }
    
    public int hashCode()
    {
        // Example: recurrenceId "a" (hash 97) with null calendarData gives 13 ^ 97 = 108.
        int hashCode = 13;
        
        if(recurrenceId != null)
            hashCode ^= recurrenceId.hashCode();
        if(calendarData != null)
            hashCode ^= calendarData.hashCode();
        
        return hashCode;
    }
    
    
}
