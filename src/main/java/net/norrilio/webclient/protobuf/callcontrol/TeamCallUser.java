/*
 * Carries the identity of one call party as four optional strings and serializes them with
 * protostuff, acting as its own Schema. TeamCall reads and writes its caller and called fields
 * through getSchema here, so changing a field number also changes those nested messages. With no
 * required field, isInitialized is always true and writeTo never throws for missing data. Null
 * fields are left off the wire and read back as null. Java serialization goes through GraphIOUtil
 * into the same mergeFrom and writeTo.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.util.HashMap;
import java.util.Objects;

public final class TeamCallUser implements java.io.Externalizable, 
Message<TeamCallUser>, 
Schema<TeamCallUser>{

        
/**
 * Serves as the schema for every TeamCallUser, including those nested in TeamCall; the schema
 * methods never read its own fields.
 */
static final TeamCallUser DEFAULT_INSTANCE = new TeamCallUser();
        
public static TeamCallUser getDefaultInstance(){
    return DEFAULT_INSTANCE;
}
    
    public static Schema<TeamCallUser> getSchema() {
    return DEFAULT_INSTANCE;
}
        


        
    private String number;
    private String intNumber;
    private String display;
    private String contactId;



    
//getters and setters
public String getNumber(){
    return number;
}
public void setNumber(String number){
    this.number = number;
}

public String getIntNumber(){
    return intNumber;
}
public void setIntNumber(String intNumber){
    this.intNumber = intNumber;
}

public String getDisplay(){
    return display;
}
public void setDisplay(String display){
    this.display = display;
}

public String getContactId(){
    return contactId;
}
public void setContactId(String contactId){
    this.contactId = contactId;
}

// equality

public boolean equals(Object obj)
{
    if(this == obj)
        return true;
    if(!(obj instanceof TeamCallUser))
        return false;
    TeamCallUser other = (TeamCallUser) obj;
    return Objects.equals(number, other.number)
        && Objects.equals(intNumber, other.intNumber)
        && Objects.equals(display, other.display)
        && Objects.equals(contactId, other.contactId);
}

/**
 * Starting from 13, each non-null string's hash is XORed in; for a user with only display set the
 * result is 13 ^ display.hashCode().
 */
public int hashCode()
{
    int hash = 13;
    if(number != null)
        hash ^= number.hashCode();
    if(intNumber != null)
        hash ^= intNumber.hashCode();
    if(display != null)
        hash ^= display.hashCode();
    if(contactId != null)
        hash ^= contactId.hashCode();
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
        

public Schema<TeamCallUser> cachedSchema()
{
    return DEFAULT_INSTANCE;
}
    
// schema methods

public TeamCallUser newMessage(){
    return new TeamCallUser();
}

public Class<TeamCallUser> typeClass(){
    return TeamCallUser.class;
}
    
public String messageName(){
    return TeamCallUser.class.getSimpleName();
}
    
public String messageFullName(){
    return TeamCallUser.class.getName();
}

public boolean isInitialized(TeamCallUser message)
{
    return 
    true;
}

public  void mergeFrom(Input input, TeamCallUser message) throws java.io.IOException
{
    while(true)
    {
        // Returns 0 at the end of this message, including the end of a TeamCallUser nested in a
        // TeamCall, which hands control back to TeamCall's loop.
        int number = input.readFieldNumber(this);
        switch(number)
        {
            case 0:
                return;
            case 1:
                // A later occurrence of the same field number replaces the earlier string.
                message.number = input.readString();
                break;

case 2:
                message.intNumber = input.readString();
                break;

case 3:
                message.display = input.readString();
                break;

case 4:
                message.contactId = input.readString();
                break;

            default:
                // Unknown field numbers are skipped by the input, so extra fields from the sender
                // do not stop parsing.
                input.handleUnknownField(number, this);  
        }   
    }
}


    
public  void writeTo(Output output, TeamCallUser message) throws java.io.IOException
{
    
    // Each field is written only when set, in field-number order, so a user with all four fields
    // null produces no fields at all.
    if(message.number!=null)
         output.writeString(1, message.number, false);

     
    if(message.intNumber!=null)
         output.writeString(2, message.intNumber, false);

     
    if(message.display!=null)
         output.writeString(3, message.display, false);

     
    if(message.contactId!=null)
         output.writeString(4, message.contactId, false);

    
}

public String getFieldName(int number)
{
    switch(number)
    {
        case 1: return "number";
        case 2: return "intNumber";
        case 3: return "display";
        case 4: return "contactId";
        default: return null;
    }
}

public int getFieldNumber(String name)
{
    final Integer number = __fieldMap.get(name);
    // Returns 0 for a name not in the map, a number no field uses.
    return number == null ? 0 : number.intValue();
}
        
private final static HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
static
{
    
__fieldMap.put("number", 1);
__fieldMap.put("intNumber", 2);
__fieldMap.put("display", 3);
__fieldMap.put("contactId", 4);
    
}
    
}
