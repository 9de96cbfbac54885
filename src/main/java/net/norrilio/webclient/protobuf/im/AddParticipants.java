/*
 * Carries a list of participant strings and a chat name as a protostuff message, and the same
 * object acts as its own schema. writeTo emits participants as repeated field 1 and chatName as
 * field 2. mergeFrom reads field numbers until it gets 0. Java serialization reuses both methods
 * through GraphIOUtil, passing the instance as both message and schema.
 */
package net.norrilio.webclient.protobuf.im;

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
import java.util.List;

public final
class AddParticipants
implements Externalizable, Message<AddParticipants>, Schema<AddParticipants>
{

    /**
     * Returns the shared instance. The schema methods here read only their message argument, never
     * this object's fields, so one instance can serve every message.
     */
    public static Schema<AddParticipants> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static AddParticipants getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    static final AddParticipants DEFAULT_INSTANCE = new AddParticipants();

    
    private List<String> participants;
    private String chatName;

    /**
     * Externalizable needs a public no-argument constructor, because it creates the object before
     * calling readExternal.
     */
    public AddParticipants()
    {
        
    }

    // getters and setters

    // participants

    public List<String> getParticipantsList()
    {
        return participants;
    }


    public void setParticipantsList(List<String> participants)
    {
        this.participants = participants;
    }

    // chatName

    public String getChatName()
    {
        return chatName;
    }


    public void setChatName(String chatName)
    {
        this.chatName = chatName;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited graph-format message into this object, with this instance also
        // as schema. Participant entries are appended to any that are already present.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<AddParticipants> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public AddParticipants newMessage()
    {
        return new AddParticipants();
    }

    public Class<AddParticipants> typeClass()
    {
        return AddParticipants.class;
    }

    public String messageName()
    {
        return AddParticipants.class.getSimpleName();
    }

    public String messageFullName()
    {
        return AddParticipants.class.getName();
    }

    public boolean isInitialized(AddParticipants message)
    {
        return true;
    }

    public void mergeFrom(Input input, AddParticipants message) throws IOException
    {
        // readFieldNumber yields 0 at the end of the message, and case 0 turns that into the
        // return. Any other unknown number is skipped by handleUnknownField.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // The list is created on the first participant, so a message with no field-1
                    // entries keeps participants null. Merging into a message that already has
                    // names appends rather than replaces: merging ["c"] into ["a","b"] gives
                    // ["a","b","c"].
                    if(message.participants == null)
                        message.participants = new ArrayList<String>();
                    message.participants.add(input.readString());
                    break;
                case 2:
                    message.chatName = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }

    public void writeTo(Output output, AddParticipants message) throws IOException
    {
        // Null entries are skipped and an empty list writes nothing. So ["a", null, "b"] reads
        // back as ["a","b"], and an empty list reads back as null.
        if(message.participants != null)
        {
            for(String participants : message.participants)
            {
                if(participants != null)
                     output.writeString(1, participants, true);
            }
        }

        if(message.chatName != null)
            output.writeString(2, message.chatName, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "participants";
            case 2: return "chatName";
            default: return null;
        }
    }

    /**
     * Unknown names map to 0, the same value mergeFrom treats as end of message.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("participants", 1);
        __fieldMap.put("chatName", 2);
    }
    
    /**
     * Fields compare pairwise, with null equal only to null. participants uses List.equals, so
     * order matters: ["a","b"] differs from ["b","a"].
     */
    @Override
    public boolean equals(Object obj) {
    	if (this==obj) return true;
    	if ((obj == null) || !(obj instanceof AddParticipants)) return false;
    	AddParticipants m = (AddParticipants) obj;
    	
    	//Perform comparison for each fields
    	if( ((participants != null) && (m.participants !=null)) ) {
    		if(!participants.equals(m.participants)) return false;
    	} else {
    		//One of them is null, but not both
    		if((participants == null) ^ (m.participants == null)) return false;
    	}
        
    	if( ((chatName != null) && (m.chatName !=null)) ) {
    		if(!chatName.equals(m.chatName)) return false;
    	} else {
    		//One of them is null, but not both
    		if((chatName == null) ^ (m.chatName == null)) return false;
    	}        
    	return true;
    }        
        
    @Override
    public int hashCode()
    {
        // XOR-folds the hash of each non-null field into 13, so with both fields null the result
        // is 13.
        int hashCode = 13;

		hashCode = participants != null?hashCode^participants.hashCode():hashCode;
		hashCode = chatName != null?hashCode^chatName.hashCode():hashCode;		
        return hashCode;
    }    
}
