/*
 * Wraps a list of TeamCall entries as one protostuff message whose only field, number 1, repeats
 * once per call. Reading appends each occurrence to the list through TeamCall's schema. Writing
 * emits one field-1 object per non-null entry, so list order is kept across a round trip. No field
 * is required, so isInitialized is always true and a null or empty list writes nothing.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class TeamCallInfo implements java.io.Externalizable, 
Message<TeamCallInfo>, 
Schema<TeamCallInfo>{

        
static final TeamCallInfo DEFAULT_INSTANCE = new TeamCallInfo();
        
public static TeamCallInfo getDefaultInstance(){
    return DEFAULT_INSTANCE;
}
    
    public static Schema<TeamCallInfo> getSchema() {
    return DEFAULT_INSTANCE;
}
        


        
    /**
     * Left null until a list is set or the first entry is read; the getter returns this list
     * itself, so callers share and can change it.
     */
    private List<TeamCall> calls;



    
//getters and setters
public List<TeamCall> getCallsList(){
    return calls;
}
/**
 * Stores the given list reference, so later changes the caller makes to it show up in this
 * message.
 */
public void setCallsList(List<TeamCall> calls){
    this.calls = calls;
}

// equality

public boolean equals(Object obj)
{
    if(this == obj)
        return true;
    if(!(obj instanceof TeamCallInfo))
        return false;
    TeamCallInfo other = (TeamCallInfo) obj;
    return Objects.equals(calls, other.calls);
}

public int hashCode()
{
    int hash = 13;
    if(calls != null)
        hash ^= calls.hashCode();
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
        

public Schema<TeamCallInfo> cachedSchema()
{
    return DEFAULT_INSTANCE;
}
    
// schema methods

public TeamCallInfo newMessage(){
    return new TeamCallInfo();
}

public Class<TeamCallInfo> typeClass(){
    return TeamCallInfo.class;
}
    
public String messageName(){
    return TeamCallInfo.class.getSimpleName();
}
    
public String messageFullName(){
    return TeamCallInfo.class.getName();
}

public boolean isInitialized(TeamCallInfo message)
{
    return 
    true;
}

public  void mergeFrom(Input input, TeamCallInfo message) throws java.io.IOException
{
    while(true)
    {
        int number = input.readFieldNumber(this);
        switch(number)
        {
            case 0:
                return;
            case 1:
                    // Created lazily, so a message with no field-1 entries keeps a null list; an
                    // empty list written out therefore reads back as null, and equals treats the
                    // two as different.
                    if(message.calls == null)
                        message.calls = new ArrayList<TeamCall>();
                    // Passing null makes each element a fresh TeamCall, so entries are appended
                    // rather than merged; merging into a message that already has calls adds to
                    // its current list.
                    message.calls.add(input.mergeObject(null, TeamCall.getSchema()));
                break;
            default:
                input.handleUnknownField(number, this);  
        }   
    }
}


    
public  void writeTo(Output output, TeamCallInfo message) throws java.io.IOException
{
    
    if(message.calls!=null)
        for(TeamCall call : message.calls)
        {
            // Null entries are skipped, so a list of [a, null, b] reads back as [a, b].
            if(call!=null)
                output.writeObject(1, call, TeamCall.getSchema(), true);
        }

    
}

public String getFieldName(int number)
{
    switch(number)
    {
        case 1: return "calls";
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
    
__fieldMap.put("calls", 1);
    
}
    
}
