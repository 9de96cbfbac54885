/*
 * Holds a condition built from three optional lists: weekday name strings, DateRange entries and
 * TimeRange entries. It serves as its own protostuff schema through DEFAULT_INSTANCE. Each list is
 * written as a repeated field with one entry per element, and mergeFrom appends each incoming
 * entry to its list, creating the list on the first one. Since no field is required, isInitialized
 * is always true and writeTo never throws for missing data.
 */
package net.norrilio.webclient.protobuf.rules;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Condition made of weekdays, date ranges and time ranges.
 * All lists are optional.
 */
public final class DateTimeCondition implements Externalizable, Message<DateTimeCondition>, Schema<DateTimeCondition>
{
    /**
     * Each list stays null until a setter or mergeFrom fills it, so callers of the getters must
     * handle null.
     */
    private List<String> weekdays;
    private List<DateRange> dates;
    private List<TimeRange> times;

    public static DateTimeCondition getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    static final DateTimeCondition DEFAULT_INSTANCE = new DateTimeCondition();

    public DateTimeCondition()
    {
        
    }

    public static Schema<DateTimeCondition> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public Schema<DateTimeCondition> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // getters and setters

    public List<String> getWeekdaysList()
    {
        // Returns the field itself, not a copy, so changes made through it show in this message.
        return weekdays;
    }

    public void setWeekdaysList(List<String> weekdays)
    {
        this.weekdays = weekdays;
    }

    public List<DateRange> getDatesList()
    {
        return dates;
    }

    public void setDatesList(List<DateRange> dates)
    {
        this.dates = dates;
    }

    public List<TimeRange> getTimesList()
    {
        return times;
    }

    public void setTimesList(List<TimeRange> times)
    {
        this.times = times;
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

    public DateTimeCondition newMessage()
    {
        return new DateTimeCondition();
    }

    public Class<DateTimeCondition> typeClass()
    {
        return DateTimeCondition.class;
    }

    public String messageName()
    {
        return DateTimeCondition.class.getSimpleName();
    }

    public String messageFullName()
    {
        return DateTimeCondition.class.getName();
    }

    public boolean isInitialized(DateTimeCondition message)
    {
        // Every field is an optional list, so there is nothing to check.
        return true;
    }

    public void mergeFrom(Input input, DateTimeCondition message) throws IOException
    {
        // Calling this on a message that already has entries appends to them rather than replacing
        // them.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    if(message.weekdays == null)
                        message.weekdays = new ArrayList<String>();
                    // Weekdays are read as plain strings and are not checked against the WeekDay
                    // constants.
                    message.weekdays.add(String.valueOf(input.readString()));
                    break;
                case 2:
                    if(message.dates == null)
                        message.dates = new ArrayList<DateRange>();
                    // Passing null makes each occurrence a new DateRange appended as its own
                    // element. Single nested fields in the other classes merge into the current
                    // value instead.
                    message.dates.add(input.mergeObject(null, DateRange.getSchema()));
                    break;
                case 3:
                    if(message.times == null)
                        message.times = new ArrayList<TimeRange>();
                    message.times.add(input.mergeObject(null, TimeRange.getSchema()));
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, DateTimeCondition message) throws IOException
    {
        if(message.weekdays != null)
        {
            // Null elements are skipped, so a list of [a, null, b] reads back as [a, b]. An empty
            // list writes nothing and reads back as null.
            for(String weekdays : message.weekdays)
            {
                if(weekdays != null)
                    output.writeString(1, weekdays, true);
            }
        }

        if(message.dates != null)
        {
            for(DateRange dates : message.dates)
            {
                if(dates != null)
                    output.writeObject(2, dates, DateRange.getSchema(), true);
            }
        }

        if(message.times != null)
        {
            for(TimeRange times : message.times)
            {
                if(times != null)
                    output.writeObject(3, times, TimeRange.getSchema(), true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "weekdays";
            case 2: return "dates";
            case 3: return "times";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
        __fieldMap.put("weekdays", 1);
        __fieldMap.put("dates", 2);
        __fieldMap.put("times", 3);
    }

    @Override
    public boolean equals(Object obj) {
if(obj == this)
return true;
if(obj != null && obj instanceof DateTimeCondition)
{
final DateTimeCondition value = ((DateTimeCondition)obj);
// Null and an empty list count as different here. A message holding empty lists therefore does not
// equal its own decoded copy, where those lists come back null.
if((weekdays != null && value.weekdays != null) ? (!weekdays.equals(value.weekdays))
: ((weekdays == null ? 1 : 0) ^ (value.weekdays == null ? 1 : 0))!=0)
{
return false;
}
if((dates != null && value.dates != null) ? (!dates.equals(value.dates))
: ((dates == null ? 1 : 0) ^ (value.dates == null ? 1 : 0))!=0)
{
return false;
}
if((times != null && value.times != null) ? (!times.equals(value.times))
: ((times == null ? 1 : 0) ^ (value.times == null ? 1 : 0))!=0)
{
return false;
}
return true;
}
return false;
}

    @Override
    public int hashCode() {
        // Uses List.hashCode, under which an empty list hashes to 1 while null adds 0. With the
        // other lists null, these give 13^1 = 12 and 13 respectively.
        int hash = 13;
hash ^= (weekdays == null) ? 0 : weekdays.hashCode();
hash ^= (dates == null) ? 0 : dates.hashCode();
hash ^= (times == null) ? 0 : times.hashCode();
return hash;

    }

    /**
     * Accepted weekday strings, kept on a source-only annotation with no elements. mergeFrom and
     * writeTo pass weekday strings through without consulting it.
     */
    @Retention(RetentionPolicy.SOURCE)
public @interface WeekDay {
     // Allowed weekday values

    String MONDAY="MONDAY";
    String TUESDAY="TUESDAY";
    String WEDNESDAY="WEDNESDAY";
    String THURSDAY="THURSDAY";
    String FRIDAY="FRIDAY";
    String SATURDAY="SATURDAY";
    String SUNDAY="SUNDAY";




}
}
