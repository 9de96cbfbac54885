/*
 * Describes one call by its id plus optional caller and called parties, each a nested
 * TeamCallUser, and serializes itself in protostuff format as its own Schema. mergeFrom and
 * writeTo take the message as an argument and hand each nested party to TeamCallUser's shared
 * schema, so fields 2 and 3 go through that class's read and write code. Java serialization wraps
 * the same methods via GraphIOUtil. id is required: writeTo throws before writing anything if it
 * is null, and isInitialized checks only id.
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

public final class TeamCall implements java.io.Externalizable, 
Message<TeamCall>, 
Schema<TeamCall>{

        
static final TeamCall DEFAULT_INSTANCE = new TeamCall();
        
public static TeamCall getDefaultInstance(){
    return DEFAULT_INSTANCE;
}
    
    public static Schema<TeamCall> getSchema() {
    return DEFAULT_INSTANCE;
}
        
public TeamCall() {
    
}

/**
 * Fills only id, which is enough for writeTo; both parties stay null and are omitted on write.
 */
public TeamCall(String id) {
    this.id = id;
}


        
    private String id;
    private TeamCallUser caller;
    private TeamCallUser called;



    
//getters and setters
public String getId(){
    return id;
}
public void setId(String id){
    this.id = id;
}

public TeamCallUser getCaller(){
    return caller;
}
public void setCaller(TeamCallUser caller){
    this.caller = caller;
}

public TeamCallUser getCalled(){
    return called;
}
public void setCalled(TeamCallUser called){
    this.called = called;
}

// equality

public boolean equals(Object obj)
{
    if(this == obj)
        return true;
    if(!(obj instanceof TeamCall))
        return false;
    TeamCall other = (TeamCall) obj;
    return Objects.equals(id, other.id)
        && Objects.equals(caller, other.caller)
        && Objects.equals(called, other.called);
}

/**
 * Starts at 13 and XORs in the hash of each non-null field, so null fields leave the value
 * unchanged; with all three null the result is 13.
 */
public int hashCode()
{
    int hash = 13;
    if(id != null)
        hash ^= id.hashCode();
    if(caller != null)
        hash ^= caller.hashCode();
    if(called != null)
        hash ^= called.hashCode();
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
        

public Schema<TeamCall> cachedSchema()
{
    return DEFAULT_INSTANCE;
}
    
// schema methods

public TeamCall newMessage(){
    return new TeamCall();
}

public Class<TeamCall> typeClass(){
    return TeamCall.class;
}
    
public String messageName(){
    return TeamCall.class.getSimpleName();
}
    
public String messageFullName(){
    return TeamCall.class.getName();
}

public boolean isInitialized(TeamCall message)
{
    return 
    message.id != null;
}

public  void mergeFrom(Input input, TeamCall message) throws java.io.IOException
{
    while(true)
    {
        int number = input.readFieldNumber(this);
        switch(number)
        {
            case 0:
                return;
            case 1:
                message.id = input.readString();
                break;

case 2:
                // mergeObject merges into the existing caller when one is set, so a second field 2
                // updates that same TeamCallUser rather than replacing it; when caller is null a
                // new one is built.
                message.caller = input.mergeObject(message.caller, TeamCallUser.getSchema());
                break;

case 3:
                message.called = input.mergeObject(message.called, TeamCallUser.getSchema());
                break;

            default:
                // Unknown field numbers are skipped by the input, leaving the known fields as read
                // so far.
                input.handleUnknownField(number, this);  
        }   
    }
}


    
public  void writeTo(Output output, TeamCall message) throws java.io.IOException
{
    
    // id is checked first, so an incomplete call fails before any bytes are written for it.
    if(message.id==null)
        throw new UninitializedMessageException(message);
    output.writeString(1, message.id, false);

     
    if(message.caller!=null)
     output.writeObject(2, message.caller, TeamCallUser.getSchema(), false);

 
    if(message.called!=null)
     output.writeObject(3, message.called, TeamCallUser.getSchema(), false);

    
}

public String getFieldName(int number)
{
    switch(number)
    {
        case 1: return "id";
        case 2: return "caller";
        case 3: return "called";
        default: return null;
    }
}

public int getFieldNumber(String name)
{
    final Integer number = __fieldMap.get(name);
    return number == null ? 0 : number.intValue();
}
        
private final static HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
static
{
    
__fieldMap.put("id", 1);
__fieldMap.put("caller", 2);
__fieldMap.put("called", 3);
    
}
    
}
