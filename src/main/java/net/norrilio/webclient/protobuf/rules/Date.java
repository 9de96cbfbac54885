/*
 * Holds a calendar date as three Integer fields (day, month and year), all required, and acts as
 * its own protostuff schema through the shared DEFAULT_INSTANCE. mergeFrom reads each value as a
 * 32-bit int from fields 1 to 3 until field number 0. writeTo writes them in that order and throws
 * UninitializedMessageException at the first null. Nothing here checks ranges, so a month of 13 or
 * a day of 0 round-trips unchanged.
 */
package net.norrilio.webclient.protobuf.rules;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

/**
 * A calendar date given as day, month and year; all three are required.
 */
public final class Date implements Externalizable, Message<Date>, Schema<Date>
{

    public static Date getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Every field is null here, so isInitialized reports false for it and writeTo would throw on
     * it.
     */
    static final Date DEFAULT_INSTANCE = new Date();

    
    private Integer day;
    private Integer month;
    private Integer year;

    public Date()
    {
        
    }

    public static Schema<Date> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public Schema<Date> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Supplies all three required values at once. The no-arg constructor leaves them null until
     * the setters run.
     */
    public Date(Integer day,Integer month,Integer year)
    {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    // getters and setters

    public Integer getDay()
    {
        return day;
    }

    public void setDay(Integer day)
    {
        this.day = day;
    }

    public Integer getMonth()
    {
        return month;
    }

    public void setMonth(Integer month)
    {
        this.month = month;
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited graph-format message into this object via mergeFrom. Fields
        // absent from the stream keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Date newMessage()
    {
        return new Date();
    }

    public Class<Date> typeClass()
    {
        return Date.class;
    }

    public String messageName()
    {
        return Date.class.getSimpleName();
    }

    public String messageFullName()
    {
        return Date.class.getName();
    }

    public boolean isInitialized(Date message)
    {
        // True only when all three fields are set, which is the same condition writeTo checks
        // before each write.
        return 
            message.day != null && 
            message.month != null && 
            message.year != null;
    }

    public void mergeFrom(Input input, Date message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // readInt32 gives a primitive int that is boxed into the Integer field. If a
                    // field number repeats, the later value overwrites the earlier one.
                    message.day = input.readInt32();
                    break;
                case 2:
                    message.month = input.readInt32();
                    break;
                case 3:
                    message.year = input.readInt32();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, Date message) throws IOException
    {
        // Each null check comes right before its own write, so a null month fails after day has
        // already been written.
        if(message.day == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(1, message.day, false);

        if(message.month == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(2, message.month, false);

        if(message.year == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(3, message.year, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "day";
            case 2: return "month";
            case 3: return "year";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number table for getFieldNumber. getFieldName holds the same pairs in the other
     * direction.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
        __fieldMap.put("day", 1);
        __fieldMap.put("month", 2);
        __fieldMap.put("year", 3);
    }

    @Override
    public boolean equals(Object obj) {
if(obj == this)
return true;
if(obj != null && obj instanceof Date)
{
final Date value = ((Date)obj);
// Every field follows the same rule: use equals when both are set, otherwise they are unequal only
// when exactly one is null.
if((day != null && value.day != null) ? (!day.equals(value.day))
: ((day == null ? 1 : 0) ^ (value.day == null ? 1 : 0))!=0)
{
return false;
}
if((month != null && value.month != null) ? (!month.equals(value.month))
: ((month == null ? 1 : 0) ^ (value.month == null ? 1 : 0))!=0)
{
return false;
}
if((year != null && value.year != null) ? (!year.equals(value.year))
: ((year == null ? 1 : 0) ^ (value.year == null ? 1 : 0))!=0)
{
return false;
}
return true;
}
return false;
}

    @Override
    public int hashCode() {
        // An Integer's hash is its value, so Date(1, 2, 3) gives 13^1^2^3 = 13, and Date(3, 2, 1)
        // gives the same. equals still tells them apart, which the hashCode contract allows.
        int hash = 13;
hash ^= (day == null) ? 0 : day.hashCode();
hash ^= (month == null) ? 0 : month.hashCode();
hash ^= (year == null) ? 0 : year.hashCode();
return hash;

    }


}
