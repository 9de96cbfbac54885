/*
 * Describes a conference schedule: change mask codes, calendar text, a series flag, a schedule
 * time, a duration and a list of nested ConferenceRecurrenceException entries, with
 * DEFAULT_INSTANCE serving as its protostuff schema. mergeFrom appends each occurrence of fields 1
 * and 6 to its list and overwrites the scalar fields. writeTo emits one field entry per non-null
 * list element. Nested exceptions are read and written through
 * ConferenceRecurrenceException.getSchema(). Java serialization runs through GraphIOUtil into the
 * same two methods, and the six field numbers must match across getFieldName, __fieldMap,
 * mergeFrom and writeTo.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ConferenceRecurrenceData implements Externalizable, Message<ConferenceRecurrenceData>, Schema<ConferenceRecurrenceData>
{

    public static Schema<ConferenceRecurrenceData> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ConferenceRecurrenceData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final ConferenceRecurrenceData DEFAULT_INSTANCE = new ConferenceRecurrenceData();

    /**
     * Null until the first field-1 value is read or a list is set. The getter and setter pass the
     * same list object in and out, so callers share it with the message.
     */
    private List<Integer> changeMask;
    private String calendarData;
    /**
     * Boxed types let null mean "not present". writeTo skips null values, and mergeFrom leaves
     * them null when the field is absent from the stream.
     */
    private Boolean isSeries;
    private String scheduleTime;
    private Integer duration;
    private List<ConferenceRecurrenceException> exceptionList;

    public ConferenceRecurrenceData()
    {

    }

    /**
     * Returns the stored list itself, not a copy, or null when nothing was set or read.
     */
    public List<Integer> getChangeMaskList()
    {
        return changeMask;
    }

    public void setChangeMaskList(List<Integer> changeMask)
    {
        this.changeMask = changeMask;
    }

    public String getCalendarData()
    {
        return calendarData;
    }

    public void setCalendarData(String calendarData)
    {
        this.calendarData = calendarData;
    }

    public Boolean getIsSeries()
    {
        return isSeries;
    }

    public void setIsSeries(Boolean isSeries)
    {
        this.isSeries = isSeries;
    }

    public String getScheduleTime()
    {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime)
    {
        this.scheduleTime = scheduleTime;
    }

    public Integer getDuration()
    {
        return duration;
    }

    public void setDuration(Integer duration)
    {
        this.duration = duration;
    }

    public List<ConferenceRecurrenceException> getExceptionListList()
    {
        return exceptionList;
    }

    public void setExceptionListList(List<ConferenceRecurrenceException> exceptionList)
    {
        this.exceptionList = exceptionList;
    }

    // java serialization
    public void readExternal(ObjectInput in) throws IOException
    {
        // Reading into an instance that already holds lists appends to them rather than replacing
        // them, because mergeFrom adds to any existing list.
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
            case 1: return "changeMask";
            case 2: return "calendarData";
            case 3: return "isSeries";
            case 4: return "scheduleTime";
            case 5: return "duration";
            case 6: return "exceptionList";
            // Numbers outside 1 to 6 give null.
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // 0 signals an unknown name, since no field uses that number.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("changeMask", 1);
        __fieldMap.put("calendarData", 2);
        __fieldMap.put("isSeries", 3);
        __fieldMap.put("scheduleTime", 4);
        __fieldMap.put("duration", 5);
        __fieldMap.put("exceptionList", 6);
    }

    @Override
    public boolean isInitialized(ConferenceRecurrenceData message)
    {
        // Every field is optional, so any instance passes, including one with all fields null.
        return true;
    }

    @Override
    public ConferenceRecurrenceData newMessage()
    {
        return new ConferenceRecurrenceData();
    }

    @Override
    public String messageName()
    {
        return ConferenceRecurrenceData.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return ConferenceRecurrenceData.class.getName();
    }

    @Override
    public Class<ConferenceRecurrenceData> typeClass()
    {
        return ConferenceRecurrenceData.class;
    }

    @Override
    public Schema<ConferenceRecurrenceData> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    @Override
    public void mergeFrom(Input input, ConferenceRecurrenceData message) throws IOException
    {
        // Stops at field number 0, which readFieldNumber returns at the end of the message.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // The list is created on the first field-1 value, and each further field-1
                    // value is appended. Three entries read in the order 4, 8, 4 give [4, 8, 4].
                    if(message.changeMask == null)
                        message.changeMask = new ArrayList<Integer>();
                    message.changeMask.add(input.readInt32());
                    break;
                case 2:
                    message.calendarData = input.readString();
                    break;
                case 3:
                    message.isSeries = input.readBool();
                    break;
                case 4:
                    message.scheduleTime = input.readString();
                    break;
                case 5:
                    // If a scalar field number repeats, the field takes the last value seen.
                    message.duration = input.readInt32();
                    break;
                case 6:
                    if(message.exceptionList == null)
                        message.exceptionList = new ArrayList<ConferenceRecurrenceException>();
                    // Passing null as the target makes the nested schema build a new exception
                    // object. Each one is added in the order it arrives.
                    message.exceptionList.add(input.mergeObject(null, ConferenceRecurrenceException.getSchema()));
                    break;
                default:
                    // Unknown numbers are skipped, so extra fields do not stop the read.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, ConferenceRecurrenceData message) throws IOException
    {
        if(message.changeMask != null)
        {
            // Writes one field-1 entry per element and skips null elements. A list [3, null, 5] is
            // therefore sent as 3 and 5 and reads back as [3, 5].
            for(Integer changeMask : message.changeMask)
            {
                if(changeMask != null)
                    output.writeInt32(1, changeMask, true);
            }
        }

        if(message.calendarData != null)
            output.writeString(2, message.calendarData, false);

        if(message.isSeries != null)
            output.writeBool(3, message.isSeries, false);

        if(message.scheduleTime != null)
            output.writeString(4, message.scheduleTime, false);

        if(message.duration != null)
            output.writeInt32(5, message.duration, false);

        // Each non-null exception is written as a nested field-6 object using its own schema,
        // keeping the list order.
        if(message.exceptionList != null)
        {
            for(ConferenceRecurrenceException exceptionList : message.exceptionList)
            {
                if(exceptionList != null)
                    output.writeObject(6, exceptionList, ConferenceRecurrenceException.getSchema(), true);
            }
        }
    }

    public boolean equals(final Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof ConferenceRecurrenceData))
            return false;

        final ConferenceRecurrenceData that = (ConferenceRecurrenceData)o;
        // Lists are compared element by element, in order, through List.equals. Two null lists are
        // equal, but a null list against an empty list is not.
        if(this.changeMask != null && that.changeMask != null)
        {
            if(!this.changeMask.equals(that.changeMask))
                return false;
        }
        else if(this.changeMask != null ^ that.changeMask != null)
            return false;

        if(this.calendarData != null && that.calendarData != null)
        {
            if(!this.calendarData.equals(that.calendarData))
                return false;
        }
        else if(this.calendarData != null ^ that.calendarData != null)
            return false;

        // For the boxed scalars, equals compares values, so two separate Boolean or Integer
        // objects holding the same value match.
        if(this.isSeries != null && that.isSeries != null)
        {
            if(!this.isSeries.equals(that.isSeries))
                return false;
        }
        else if(this.isSeries != null ^ that.isSeries != null)
            return false;

        if(this.scheduleTime != null && that.scheduleTime != null)
        {
            if(!this.scheduleTime.equals(that.scheduleTime))
                return false;
        }
        else if(this.scheduleTime != null ^ that.scheduleTime != null)
            return false;

        if(this.duration != null && that.duration != null)
        {
            if(!this.duration.equals(that.duration))
                return false;
        }
        else if(this.duration != null ^ that.duration != null)
            return false;

        if(this.exceptionList != null && that.exceptionList != null)
        {
            if(!this.exceptionList.equals(that.exceptionList))
                return false;
        }
        else if(this.exceptionList != null ^ that.exceptionList != null)
            return false;

        return true;
    }

    public int hashCode()
    {
        // XORs the hashes of the six fields onto a seed of 13. Because equals checks the same six
        // fields, equal objects hash alike. Example: with only duration 5 set, the result is 13 ^
        // 5 = 8.
        int hashCode = 13;

        if(changeMask != null)
            hashCode ^= changeMask.hashCode();
        if(calendarData != null)
            hashCode ^= calendarData.hashCode();
        if(isSeries != null)
            hashCode ^= isSeries.hashCode();
        if(scheduleTime != null)
            hashCode ^= scheduleTime.hashCode();
        if(duration != null)
            hashCode ^= duration.hashCode();
        if(exceptionList != null)
            hashCode ^= exceptionList.hashCode();
        return hashCode;
    }



}
