/*
 * Holds a conference id and a web connector id and carries them in the protostuff wire format,
 * acting as its own Schema so one class both stores the data and reads and writes it. The shared
 * DEFAULT_INSTANCE is handed out as the schema. Its schema methods touch only the message passed
 * in, so the one instance serves every message. Java serialization goes through GraphIOUtil into
 * mergeFrom and writeTo below. webConnectorId is the required field: writeTo throws without it,
 * and isInitialized checks only that field.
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

public final class StartWebCollaboration implements java.io.Externalizable, 
Message<StartWebCollaboration>, 
Schema<StartWebCollaboration>{

        
/**
 * Returned both as the default message and as the schema, so setting fields on it would change
 * what every caller of getDefaultInstance or getSchema sees.
 */
static final StartWebCollaboration DEFAULT_INSTANCE = new StartWebCollaboration();
        
public static StartWebCollaboration getDefaultInstance(){
    return DEFAULT_INSTANCE;
}
    
    public static Schema<StartWebCollaboration> getSchema() {
    return DEFAULT_INSTANCE;
}
        
public StartWebCollaboration() {
    
}

/**
 * Sets only the required field, so the result can be written at once; conferenceId stays null and
 * is then left off the wire.
 */
public StartWebCollaboration(String webConnectorId) {
    this.webConnectorId = webConnectorId;
}


        
    private String conferenceId;
    private String webConnectorId;



    
//getters and setters
public String getConferenceId(){
    return conferenceId;
}
public void setConferenceId(String conferenceId){
    this.conferenceId = conferenceId;
}

public String getWebConnectorId(){
    return webConnectorId;
}
public void setWebConnectorId(String webConnectorId){
    this.webConnectorId = webConnectorId;
}

// equality

public boolean equals(Object obj)
{
    if(this == obj)
        return true;
    if(!(obj instanceof StartWebCollaboration))
        return false;
    StartWebCollaboration other = (StartWebCollaboration) obj;
    return Objects.equals(conferenceId, other.conferenceId)
        && Objects.equals(webConnectorId, other.webConnectorId);
}

public int hashCode()
{
    int hash = 13;
    if(conferenceId != null)
        hash ^= conferenceId.hashCode();
    if(webConnectorId != null)
        hash ^= webConnectorId.hashCode();
    return hash;
}


// java serialization

public void readExternal(java.io.ObjectInput in) throws java.io.IOException
{
    // Reads one length-delimited record and merges it into this object, so fields absent from the
    // stream keep their current values.
    GraphIOUtil.mergeDelimitedFrom(in, this, this);
}

public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
{
    GraphIOUtil.writeDelimitedTo(out, this, this);
}

// message method
        

public Schema<StartWebCollaboration> cachedSchema()
{
    return DEFAULT_INSTANCE;
}
    
// schema methods

public StartWebCollaboration newMessage(){
    return new StartWebCollaboration();
}

public Class<StartWebCollaboration> typeClass(){
    return StartWebCollaboration.class;
}
    
public String messageName(){
    return StartWebCollaboration.class.getSimpleName();
}
    
public String messageFullName(){
    return StartWebCollaboration.class.getName();
}

public boolean isInitialized(StartWebCollaboration message)
{
    return 
    message.webConnectorId != null;
}

public  void mergeFrom(Input input, StartWebCollaboration message) throws java.io.IOException
{
    while(true)
    {
        // Field number 0 means the input has no more fields for this message, which ends the loop;
        // a field number seen twice simply overwrites the earlier value.
        int number = input.readFieldNumber(this);
        switch(number)
        {
            case 0:
                return;
            case 1:
                message.conferenceId = input.readString();
                break;

case 2:
                message.webConnectorId = input.readString();
                break;

            default:
                // Unknown field numbers are handed back to the input to be skipped, so data
                // carrying extra fields still parses.
                input.handleUnknownField(number, this);  
        }   
    }
}


    
public  void writeTo(Output output, StartWebCollaboration message) throws java.io.IOException
{
    
    if(message.conferenceId!=null)
         output.writeString(1, message.conferenceId, false);

     
    // Checked after the optional field is written, so a missing webConnectorId fails the call with
    // conferenceId already sent to the output.
    if(message.webConnectorId==null)
        throw new UninitializedMessageException(message);
    output.writeString(2, message.webConnectorId, false);
    
}

public String getFieldName(int number)
{
    switch(number)
    {
        case 1: return "conferenceId";
        case 2: return "webConnectorId";
        default: return null;
    }
}

public int getFieldNumber(String name)
{
    final Integer number = __fieldMap.get(name);
    // Unknown names map to 0, the same value readFieldNumber uses for end of message, so 0 is
    // never a real field number here.
    return number == null ? 0 : number.intValue();
}
        
private final static HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
static
{
    
__fieldMap.put("conferenceId", 1);
__fieldMap.put("webConnectorId", 2);
    
}
    
}
