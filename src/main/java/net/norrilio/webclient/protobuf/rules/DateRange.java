/*
 * Holds a date range with a required start Date and an optional end Date, and serves as its own
 * protostuff schema through DEFAULT_INSTANCE. Both dates travel as nested Date messages using
 * Date's schema: field 1 for the start and field 2 for the end. Date's own required day, month and
 * year checks therefore also apply when writing. No ordering between the two dates is checked
 * here.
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
 * Defines a range from a start date to an optional end date.
 * Must have a startDate.
 */
public final class DateRange implements Externalizable, Message<DateRange>, Schema<DateRange>
{

    public static DateRange getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Both dates are null, so isInitialized is false for it.
     */
    static final DateRange DEFAULT_INSTANCE = new DateRange();

    private Date startDate;
    private Date endDate;

    public DateRange()
    {
        
    }

    public static Schema<DateRange> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public Schema<DateRange> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Sets only the required start. The end stays null and is omitted on write.
     */
    public DateRange(Date startDate)
    {
        this.startDate = startDate;
    }

    // getters and setters

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public DateRange newMessage()
    {
        return new DateRange();
    }

    public Class<DateRange> typeClass()
    {
        return DateRange.class;
    }

    public String messageName()
    {
        return DateRange.class.getSimpleName();
    }

    public String messageFullName()
    {
        return DateRange.class.getName();
    }

    public boolean isInitialized(DateRange message)
    {
        // Checks only this object's field. A startDate whose own day is null still counts as set
        // here and fails only when writeTo hands it to Date's schema.
        return 
            message.startDate != null;
    }

    public void mergeFrom(Input input, DateRange message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Passes the current start date to mergeObject with Date's schema and stores
                    // the result. A repeated field 1 is therefore merged into the existing Date
                    // instead of read on its own.
                    message.startDate = input.mergeObject(message.startDate, Date.getSchema());
                    break;
                case 2:
                    message.endDate = input.mergeObject(message.endDate, Date.getSchema());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, DateRange message) throws IOException
    {
        // Throws before writing anything when the start is missing. A missing end just leaves
        // field 2 out.
        if(message.startDate == null)
            throw new UninitializedMessageException(message);
        output.writeObject(1, message.startDate, Date.getSchema(), false);

        if(message.endDate != null)
            output.writeObject(2, message.endDate, Date.getSchema(), false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "startDate";
            case 2: return "endDate";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Lookup table for getFieldNumber, paired with the switch in getFieldName.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
        __fieldMap.put("startDate", 1);
        __fieldMap.put("endDate", 2);
    }

    @Override
    public boolean equals(Object obj) {
if(obj == this)
return true;
if(obj != null && obj instanceof DateRange)
{
final DateRange value = ((DateRange)obj);
// Nested dates are compared with Date.equals, so two ranges match when their dates match field by
// field, not only when they share Date objects.
if((startDate != null && value.startDate != null) ? (!startDate.equals(value.startDate))
: ((startDate == null ? 1 : 0) ^ (value.startDate == null ? 1 : 0))!=0)
{
return false;
}
if((endDate != null && value.endDate != null) ? (!endDate.equals(value.endDate))
: ((endDate == null ? 1 : 0) ^ (value.endDate == null ? 1 : 0))!=0)
{
return false;
}
return true;
}
return false;
}

    @Override
    public int hashCode() {
        // Combines the two Date hashes by XOR from a seed of 13. A range whose start and end are
        // equal dates hashes to 13, since the two identical hashes cancel.
        int hash = 13;
hash ^= (startDate == null) ? 0 : startDate.hashCode();
hash ^= (endDate == null) ? 0 : endDate.hashCode();
return hash;

    }


}
