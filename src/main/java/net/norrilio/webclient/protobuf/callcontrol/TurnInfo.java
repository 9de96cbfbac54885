/*
 * Carries a list of URLs plus a credential, username and ttl, and acts as its own protostuff
 * schema through the shared DEFAULT_INSTANCE. writeTo emits the URLs as repeated field 1 and the
 * three required values as fields 2 to 4. mergeFrom reads the same numbers back and appends each
 * URL to a list it creates lazily. isInitialized and writeTo treat credential, username and ttl as
 * required and urls as optional. Java serialization passes through GraphIOUtil using this same
 * schema.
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
import java.util.ArrayList;
import java.util.List;

public final class TurnInfo implements Externalizable, Message<TurnInfo>, Schema<TurnInfo>
{

    public static Schema<TurnInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static TurnInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final TurnInfo DEFAULT_INSTANCE = new TurnInfo();


    /**
     * Stays null until setUrlsList is called or mergeFrom reads a field-1 value; neither
     * constructor sets it.
     */
    private List<String> urls;
    private String credential;
    private String username;
    /**
     * Boxed so that null can mean unset; writeTo unboxes it and writes it as an int32.
     */
    private Integer ttl;

    public TurnInfo()
    {
        
    }

    public TurnInfo(
        String credential,
        String username,
        Integer ttl
    )
    {
        this.credential = credential;
        this.username = username;
        this.ttl = ttl;
    }

    public List<String> getUrlsList()
    {
        // Returns the held list itself, possibly null, so changes a caller makes to it show up in
        // this message and in what writeTo emits.
        return urls;
    }

    public void setUrlsList(List<String> urls)
    {
        this.urls = urls;
    }

    public String getCredential()
    {
        return credential;
    }

    public void setCredential(String credential)
    {
        this.credential = credential;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public Integer getTtl()
    {
        return ttl;
    }

    public void setTtl(Integer ttl)
    {
        this.ttl = ttl;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof TurnInfo))
            return false;
        TurnInfo other = (TurnInfo) obj;
        // List.equals compares the URLs element by element in order, so the same URLs in a
        // different order make the messages unequal, and a null list never equals an empty one.
        return
            (urls == null ? other.urls == null : urls.equals(other.urls)) &&
            (credential == null ? other.credential == null : credential.equals(other.credential)) &&
            (username == null ? other.username == null : username.equals(other.username)) &&
            (ttl == null ? other.ttl == null : ttl.equals(other.ttl));
    }

    public int hashCode()
    {
        // XORs each non-null field's hash into 13; an empty URL list hashes to 1, giving 13 ^ 1 =
        // 12, while a null list adds nothing.
        int hash = 13;
        if(urls != null)
            hash ^= urls.hashCode();
        if(credential != null)
            hash ^= credential.hashCode();
        if(username != null)
            hash ^= username.hashCode();
        if(ttl != null)
            hash ^= ttl.hashCode();
        return hash;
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

    public Schema<TurnInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public TurnInfo newMessage()
    {
        return new TurnInfo();
    }

    public Class<TurnInfo> typeClass()
    {
        return TurnInfo.class;
    }

    public String messageName()
    {
        return TurnInfo.class.getSimpleName();
    }

    public String messageFullName()
    {
        return TurnInfo.class.getName();
    }

    /**
     * urls is not checked, so a message with no URLs still counts as initialized.
     */
    public boolean isInitialized(TurnInfo message)
    {
        return 
            message.credential != null && 
            message.username != null && 
            message.ttl != null;
    }

    public void mergeFrom(Input input, TurnInfo message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Each occurrence of field 1 appends one URL, so merging into a message that
                    // already has URLs adds to them instead of replacing them.
                    if(message.urls == null)
                        message.urls = new ArrayList<String>();
                    message.urls.add(input.readString());
                    break;
                case 2:
                    message.credential = input.readString();
                    break;
                case 3:
                    message.username = input.readString();
                    break;
                case 4:
                    // A repeated ttl overwrites the earlier value, as credential and username do.
                    message.ttl = input.readInt32();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, TurnInfo message) throws IOException
    {
        // Each non-null URL is written as its own field-1 entry with the repeated flag set; null
        // entries are skipped and so do not survive a round trip.
        if(message.urls != null)
        {
            for(String urls : message.urls)
            {
                if(urls != null)
                    output.writeString(1, urls, true);
            }
        }

        // The required checks run only after the URLs have been written, so a missing credential
        // throws with field 1 already in the output.
        if(message.credential == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.credential, false);

        if(message.username == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.username, false);

        if(message.ttl == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(4, message.ttl, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "urls";
            case 2: return "credential";
            case 3: return "username";
            case 4: return "ttl";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for any name not in the map, the same number mergeFrom reads as the end of the
        // message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("urls", 1);
        __fieldMap.put("credential", 2);
        __fieldMap.put("username", 3);
        __fieldMap.put("ttl", 4);
    }

}
