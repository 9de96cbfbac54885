/*
 * Names a single call to pick up by its callId and serializes that one required string with
 * protostuff, acting as both message and Schema through the shared DEFAULT_INSTANCE. writeTo
 * refuses to write without callId and throws UninitializedMessageException; isInitialized reports
 * the same condition. Reading merges into the given message, so input without field 1 leaves any
 * existing callId in place. Java serialization uses GraphIOUtil with these same methods.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.util.HashMap;
import java.util.Objects;

public final class TeamPickup implements java.io.Externalizable, 
Message<TeamPickup>, 
Schema<TeamPickup>{

        
static final TeamPickup DEFAULT_INSTANCE = new TeamPickup();
        
public static TeamPickup getDefaultInstance(){
    return DEFAULT_INSTANCE;
}
    
    public static Schema<TeamPickup> getSchema() {
    return DEFAULT_INSTANCE;
}
        
public TeamPickup() {
    
}

/**
 * Yields a message that can be written at once; after the no-argument constructor, setCallId must
 * be called before writeTo.
 */
public TeamPickup(String callId) {
    this.callId = callId;
}


        
    private String callId;



    
//getters and setters
public String getCallId(){
    return callId;
}
public void setCallId(String callId){
    this.callId = callId;
}

// equality

public boolean equals(Object obj)
{
    if(this == obj)
        return true;
    if(!(obj instanceof TeamPickup))
        return false;
    TeamPickup other = (TeamPickup) obj;
    return Objects.equals(callId, other.callId);
}

public int hashCode()
{
    int hash = 13;
    if(callId != null)
        hash ^= callId.hashCode();
    return hash;
}


// java serialization

public void readExternal(java.io.ObjectInput in) throws java.io.IOException
{
    GraphIOUtil.mergeDelimitedFrom(in, this, this);
}

public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
{
    GraphIOUtil.writeDelimitedTo(out, this, this);
}

// message method
        

public Schema<TeamPickup> cachedSchema()
{
    return DEFAULT_INSTANCE;
}
    
// schema methods

public TeamPickup newMessage(){
    return new TeamPickup();
}

public Class<TeamPickup> typeClass(){
    return TeamPickup.class;
}
    
public String messageName(){
    return TeamPickup.class.getSimpleName();
}
    
public String messageFullName(){
    return TeamPickup.class.getName();
}

public boolean isInitialized(TeamPickup message)
{
    return 
    message.callId != null;
}

public  void mergeFrom(Input input, TeamPickup message) throws java.io.IOException
{
    while(true)
    {
        // Returns 0 once the input holds no more fields, which ends the loop.
        int number = input.readFieldNumber(this);
        switch(number)
        {
            case 0:
                return;
            case 1:
                message.callId = input.readString();
                break;

            default:
                // Unknown fields are skipped via the input, leaving callId as it was.
                input.handleUnknownField(number, this);  
        }   
    }
}


    
public  void writeTo(Output output, TeamPickup message) throws java.io.IOException
{
    
    // With callId null nothing is written and the exception carries the message for the caller to
    // inspect.
    if(message.callId==null)
        throw new UninitializedMessageException(message);
    output.writeString(1, message.callId, false);
    
}

public String getFieldName(int number)
{
    switch(number)
    {
        case 1: return "callId";
        default: return null;
    }
}

public int getFieldNumber(String name)
{
    final Integer number = __fieldMap.get(name);
    // Unknown names give 0, which no field of this message uses.
    return number == null ? 0 : number.intValue();
}
        
private final static HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
static
{
    
__fieldMap.put("callId", 1);
    
}
    
}
