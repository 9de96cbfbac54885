/*
 * Describes an account with a required accountId and mediaServerUrl, plus an optional subscriber
 * id, an external server URL and a list of TURN server URLs. It serializes itself with protostuff
 * as both message and schema. The list is the only repeated field: writeTo emits each non-null
 * entry as its own field-4 record, and mergeFrom appends each record it reads, creating the list
 * on the first one. writeTo throws when either required field is null, matching isInitialized.
 * equals and hashCode cover all five fields.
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
import java.util.HashMap;
import java.util.List;

public final class WebRtcAccount implements Externalizable, Message<WebRtcAccount>, Schema<WebRtcAccount>
{

    public static WebRtcAccount getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * This shared instance is what getSchema and cachedSchema return. Its required fields are
     * null, so calling writeTo with it would throw.
     */
    static final WebRtcAccount DEFAULT_INSTANCE = new WebRtcAccount();

    public static Schema<WebRtcAccount> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    private String accountId;

    private String mediaServerUrl;
    private String subscriberId;
    /**
     * Null until it is set or the first field-4 record is read. An empty list and null differ for
     * equals and hashCode, but both write no records.
     */
    private List<String> turnServerUrls;

    private String mediaServerExternalUrl;

    /**
     * Needed by Externalizable to build the object before readExternal, and by newMessage.
     */
    public WebRtcAccount()
    {
        
    }

    /**
     * Sets only the two required fields; the subscriber id, URL list and external URL stay null.
     */
    public WebRtcAccount(
      String accountId,
      String mediaServerUrl)
    {
      this.accountId = accountId;
      this.mediaServerUrl = mediaServerUrl;
    }

    // getters and setters

    // accountId

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    // mediaServerUrl

    public String getMediaServerUrl()
    {
      return mediaServerUrl;
    }

    public void setMediaServerUrl(String mediaServerUrl)
    {
      this.mediaServerUrl = mediaServerUrl;
    }

    // subscriberId

    public String getSubscriberId()
    {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId)
    {
        this.subscriberId = subscriberId;
    }

    // turnServerUrls

    public List<String> getTurnServerUrlsList()
    {
        // Returns the stored list itself, so changes made through it change this message.
        return turnServerUrls;
    }

    public void setTurnServerUrlsList(List<String> turnServerUrls)
    {
        // Stores the given list reference. mergeFrom later appends to whatever list is stored
        // here.
        this.turnServerUrls = turnServerUrls;
    }

    // mediaServerExternalUrl

    public String getMediaServerExternalUrl()
    {
      return mediaServerExternalUrl;
    }

    public void setMediaServerExternalUrl(String mediaServerExternalUrl)
    {
      this.mediaServerExternalUrl = mediaServerExternalUrl;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited graph message from the stream into this object. Read list
        // entries are appended to any list already present.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<WebRtcAccount> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public WebRtcAccount newMessage()
    {
        return new WebRtcAccount();
    }

    public Class<WebRtcAccount> typeClass()
    {
        return WebRtcAccount.class;
    }

    public String messageName()
    {
        return WebRtcAccount.class.getSimpleName();
    }

    public String messageFullName()
    {
        return WebRtcAccount.class.getName();
    }

    public boolean isInitialized(WebRtcAccount message)
    {
        // True only when accountId and mediaServerUrl are both non-null.
        return
            message.accountId != null &&
            message.mediaServerUrl != null;
    }

    public void mergeFrom(Input input, WebRtcAccount message) throws IOException
    {
        // Loops until readFieldNumber returns 0 at the end of the message. For the single-valued
        // fields, a later record overwrites an earlier one.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.accountId = input.readString();
                    break;
                case 2:
                    message.mediaServerUrl = input.readString();
                    break;
                case 3:
                    message.subscriberId = input.readString();
                    break;
                case 4:
                    // Each field-4 record adds one entry, so reading records a then b gives [a,
                    // b]. Merging into a message that already has a list extends that list rather
                    // than replacing it.
                    if(message.turnServerUrls == null)
                        message.turnServerUrls = new ArrayList<String>();
                    message.turnServerUrls.add(input.readString());
                    break;
                case 5:
                    message.mediaServerExternalUrl = input.readString();
                    break;
                default:
                    // Numbers other than 1 to 5 are handed back to the input, so they do not stop
                    // the loop.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, WebRtcAccount message) throws IOException
    {
        // The required checks are interleaved with the writes, so a null mediaServerUrl throws
        // after accountId has already been written.
        if(message.accountId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.accountId, false);

        if(message.mediaServerUrl == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.mediaServerUrl, false);

        if(message.subscriberId != null)
            output.writeString(3, message.subscriberId, false);

        // Null entries are skipped, so [a, null, b] is written as two records and reads back as
        // [a, b]. The true argument marks these writes as repeated.
        if(message.turnServerUrls != null)
        {
            for(String turnServerUrl : message.turnServerUrls)
            {
                if(turnServerUrl != null)
                    output.writeString(4, turnServerUrl, true);
            }
        }

        if(message.mediaServerExternalUrl != null)
            output.writeString(5, message.mediaServerExternalUrl, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "accountId";
            case 2: return "mediaServerUrl";
            case 3: return "subscriberId";
            case 4: return "turnServerUrls";
            case 5: return "mediaServerExternalUrl";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for an unknown name, the value mergeFrom treats as end of message.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<>();
    static
    {
        __fieldMap.put("accountId", 1);
        __fieldMap.put("mediaServerUrl", 2);
        __fieldMap.put("subscriberId", 3);
        __fieldMap.put("turnServerUrls", 4);
        __fieldMap.put("mediaServerExternalUrl", 5);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof WebRtcAccount))
            return false;

        WebRtcAccount account = (WebRtcAccount)obj;

        // Both non-null means the values are compared. Otherwise the XOR fails only when exactly
        // one side is null, and two nulls count as equal.
        if(accountId!=null && account.accountId!=null)
        {
          if(!accountId.equals(account.accountId))
            return false;
        }
        else if( (accountId==null) ^ (account.accountId==null))
        {
          return false;
        }

        if(mediaServerUrl!=null && account.mediaServerUrl !=null)
        {
          if(!mediaServerUrl.equals(account.mediaServerUrl))
            return false;
        }
        else if( (mediaServerUrl==null) ^ (account.mediaServerUrl ==null))
        {
          return false;
        }

        if(subscriberId!=null && account.subscriberId!=null)
        {
          if(!subscriberId.equals(account.subscriberId))
            return false;
        }
        else if( (subscriberId==null) ^ (account.subscriberId==null))
        {
          return false;
        }

        // Uses List.equals, so order and every element matter. For example, [a, b] and [b, a] are
        // unequal.
        if(turnServerUrls!=null && account.turnServerUrls!=null)
        {
          if(!turnServerUrls.equals(account.turnServerUrls))
            return false;
        }
        else if( (turnServerUrls==null) ^ (account.turnServerUrls==null))
        {
          return false;
        }

        if(mediaServerExternalUrl!=null && account.mediaServerExternalUrl !=null)
        {
          if(!mediaServerExternalUrl.equals(account.mediaServerExternalUrl))
            return false;
        }
        else if( (mediaServerExternalUrl==null) ^ (account.mediaServerExternalUrl ==null))
        {
          return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in each non-null field's hash. List.hashCode depends on element
        // order, so reordering the URLs changes the result. With every field null the hash is 13.
        int hash = 13;
        if(accountId !=null)
            hash = 13 ^ accountId.hashCode();

        if(mediaServerUrl!=null)
            hash ^= mediaServerUrl.hashCode();

        if(subscriberId!=null)
            hash ^= subscriberId.hashCode();

        if(turnServerUrls!=null)
            hash ^= turnServerUrls.hashCode();

        if(mediaServerExternalUrl!=null)
            hash ^= mediaServerExternalUrl.hashCode();

        return hash;
    }



}
