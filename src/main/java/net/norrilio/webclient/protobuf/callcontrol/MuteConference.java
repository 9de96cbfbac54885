/*
 * Carries one conference id as a protostuff message whose class is also its schema; the id, number
 * 1, is required. readExternal and writeExternal give the stream to GraphIOUtil with this object
 * as both message and schema, and GraphIOUtil then calls mergeFrom or writeTo.
 */
package net.norrilio.webclient.protobuf.callcontrol;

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

public final class MuteConference implements Externalizable, Message<MuteConference>, Schema<MuteConference>
{

    public static Schema<MuteConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static MuteConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single shared instance used as the schema by getSchema and cachedSchema. It holds no state
     * that the schema methods read.
     */
    static final MuteConference DEFAULT_INSTANCE = new MuteConference();

    
    private String conferenceId;

    public MuteConference()
    {
        
    }

    public MuteConference(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // getters and setters

    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited message into this object. If the stream has no field 1,
        // conferenceId keeps its current value.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Throws UninitializedMessageException through writeTo when conferenceId is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<MuteConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public MuteConference newMessage()
    {
        return new MuteConference();
    }

    public Class<MuteConference> typeClass()
    {
        return MuteConference.class;
    }

    public String messageName()
    {
        return MuteConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return MuteConference.class.getName();
    }

    /**
     * True exactly when conferenceId is set, the same condition writeTo requires.
     */
    public boolean isInitialized(MuteConference message)
    {
        return 
            message.conferenceId != null;
    }

    public void mergeFrom(Input input, MuteConference message) throws IOException
    {
        // Stops when readFieldNumber returns 0 at the end of the message. A repeated field 1
        // leaves the last value read.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                default:
                    // Any number other than 1 goes back to the input to be dealt with.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, MuteConference message) throws IOException
    {
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Any name other than "conferenceId" gives 0, which no field uses.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (o == null || !(o instanceof MuteConference)) return false;
      final MuteConference other = (MuteConference) o;
      if (conferenceId != null && other.conferenceId != null) {
      if (!conferenceId.equals(other.conferenceId)) return false;
      } else if (conferenceId == null ^ other.conferenceId == null) return false;
      return true;
    }
  
    @Override
    public int hashCode() {
      int hash = 13;
      // With conferenceId null, the hash stays 13. Otherwise it is 13 XOR the id's hash, which
      // matches equals, since equal ids give equal hashes.
      if (conferenceId != null) hash = 13 ^ conferenceId.hashCode();
      return hash;
    }
  }
