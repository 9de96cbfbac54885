/*
 * Holds an hour and a minute as a small protostuff message that acts as its own schema, with both
 * values required. writeTo emits hour as field 1 and minute as field 2, and mergeFrom reads them
 * back by number. isInitialized and writeTo both reject a Time that is missing either value. The
 * static DEFAULT_INSTANCE serves as the shared schema, and Java serialization routes through it
 * via GraphIOUtil.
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

public final class Time implements Externalizable, Message<Time>, Schema<Time> {


    public static Time getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Empty shared instance that cachedSchema and getSchema return as the schema.
     */
    static final Time DEFAULT_INSTANCE = new Time();

    
    private Integer hour;
    private Integer minute;
    
    public Time()
    {
        
    }
    // java serialization
    
    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    
    @Override
    public Schema<Time> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<Time> getSchema()
    {
        return DEFAULT_INSTANCE;
    }
    
    
    // schema methods
    
    public Time(Integer hour, Integer minute)
    {
        // Stores both values as given, boxed; passing null leaves the Time unwritable until that
        // value is set.
        this.hour = hour;
        this.minute = minute;
    }
    
    @Override
    public Time newMessage()
    {
    	return new Time();
    }
   
    @Override
    public Class<Time> typeClass()
    {
    	return Time.class;
    }
    
    @Override
    public String messageName()
    {
    	return Time.class.getSimpleName();
    }
    
    @Override
    public String messageFullName()
    {
    	return Time.class.getName();
    }
    
    @Override
    public boolean isInitialized(Time message)
    {
      // Both fields are required, matching the two checks in writeTo.
      return message.hour != null
          && message.minute != null;
    }

   
    @Override
    public void mergeFrom(Input input, Time message) throws IOException
    {
        // Loops until readFieldNumber returns 0 at the end of the message. A repeated tag
        // overwrites the earlier value, and unknown numbers go to handleUnknownField.
        for(int number = input.readFieldNumber(this); ;number = input.readFieldNumber(this))
        {
            
            switch (number) {
            case 0:
              return;
            case 1:
              // readInt32 gives an int that is boxed into the Integer field.
              message.hour = input.readInt32();
              break;

            case 2:
              message.minute = input.readInt32();
              break;
              
            default:
              input.handleUnknownField(number, this);
          }   
        }
    }
    

    @Override
    public void writeTo(Output output, Time message) throws IOException
    {
        if(message.hour == null)
            throw new UninitializedMessageException(message);
        // Hour is written before minute is checked, so a Time with only an hour puts field 1 on
        // the output and then throws.
        output.writeInt32(1, message.hour, false);

        if(message.minute == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(2, message.minute, false);
    }
    
    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
        case 1: return "hour";
        case 2: return "minute";
        default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Names outside the table give 0, which is not a valid field number.
        return number == null ? 0 : number.intValue();
    }
    
    /**
     * Table for getFieldNumber, kept in step with getFieldName.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
          
        __fieldMap.put("hour", 1);
        __fieldMap.put("minute", 2);
        
    }
    
    
    // getters and setters
    
    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public Integer getMinute() {
        return minute;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }


    
    // equals, hashcode
    
    
    @Override
    public int hashCode() 
    {
        // XORs each non-null value into 13. For hour 1 and minute 2, 13 ^ 1 = 12 and 12 ^ 2 = 14.
        // The swapped values (2, 1) also give 14, while equals still tells them apart.
        int result = 13;
        
        if (hour != null)
            result ^= hour.hashCode();
        
        if (minute != null)
            result ^= minute.hashCode(); 

        return result;
    }
    
    @Override
    public boolean equals(Object obj) 
    {
      if (obj == this)
        return true;
      if (obj == null || !(obj instanceof Time))
        return false;

      Time deviceCondition = (Time) obj;
      
      // Null on both sides counts as a match; otherwise Integer.equals compares the values.
      if (hour == null)
      {
          if (deviceCondition.hour != null)
              return false;
      }
      else if (deviceCondition.hour == null || !hour.equals(deviceCondition.hour))
          return false;
      
      if (minute == null)
      {
          if (deviceCondition.minute != null)
              return false;
      }
      else if (deviceCondition.minute == null || !minute.equals(deviceCondition.minute))
          return false;
      
      return true;
    }
    
}
