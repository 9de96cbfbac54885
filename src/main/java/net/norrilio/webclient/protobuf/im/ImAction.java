/*
 * Wraps the instant messaging actions a client can send (creating a chat, a typing indication,
 * sending a message, adding participants, resetting an unread counter) in one protostuff message,
 * each held as an optional nested message under its own field number from 1 to 5. Like CreateChat,
 * the class is its own schema through its shared DEFAULT_INSTANCE, and mergeFrom and writeTo hand
 * each nested field to that type's getSchema(). Nothing limits how many actions are set: writeTo
 * emits every non-null one in field-number order and mergeFrom fills whichever arrive.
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

public final class ImAction implements Externalizable, Message<ImAction>, Schema<ImAction>
{

    public static ImAction getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Default message that also serves as the schema returned by getSchema and cachedSchema;
     * schema methods work only on their message argument.
     */
    static final ImAction DEFAULT_INSTANCE = new ImAction();

    public static Schema<ImAction> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each action is optional and null until set or read; a receiver tells which action was sent
     * by checking which fields are non-null.
     */
    private CreateChat createChat;
    private IndicateTyping indicateTyping;
    private SendMessage sendMessage;
    private AddParticipants addParticipants;
    private ResetUnreadMessageCounter resetUnreadMsgCounter;

    public ImAction()
    {
        
    }

    // getters and setters

    // createChat

    public CreateChat getCreateChat()
    {
        return createChat;
    }

    public void setCreateChat(CreateChat createChat)
    {
        this.createChat = createChat;
    }

    // indicateTyping

    public IndicateTyping getIndicateTyping()
    {
        return indicateTyping;
    }

    public void setIndicateTyping(IndicateTyping indicateTyping)
    {
        this.indicateTyping = indicateTyping;
    }

    // sendMessage

    public SendMessage getSendMessage()
    {
        return sendMessage;
    }

    public void setSendMessage(SendMessage sendMessage)
    {
        this.sendMessage = sendMessage;
    }

    // addParticipants

    public AddParticipants getAddParticipants()
    {
        return addParticipants;
    }

    public void setAddParticipants(AddParticipants addParticipants)
    {
        this.addParticipants = addParticipants;
    }

    // resetUnreadMsgCounter

    public ResetUnreadMessageCounter getResetUnreadMsgCounter()
    {
        return resetUnreadMsgCounter;
    }

    public void setResetUnreadMsgCounter(ResetUnreadMessageCounter resetUnreadMsgCounter)
    {
        this.resetUnreadMsgCounter = resetUnreadMsgCounter;
    }

    // equality: fields match when both are null or both are equal

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ImAction))
            return false;
        final ImAction other = (ImAction) obj;

        // Each nested action is compared with its own equals, so two ImActions are equal only if
        // every action matches, with null matching only null.
        if(createChat == null ? other.createChat != null : (other.createChat == null || !createChat.equals(other.createChat)))
            return false;

        if(indicateTyping == null ? other.indicateTyping != null : (other.indicateTyping == null || !indicateTyping.equals(other.indicateTyping)))
            return false;

        if(sendMessage == null ? other.sendMessage != null : (other.sendMessage == null || !sendMessage.equals(other.sendMessage)))
            return false;

        if(addParticipants == null ? other.addParticipants != null : (other.addParticipants == null || !addParticipants.equals(other.addParticipants)))
            return false;

        if(resetUnreadMsgCounter == null ? other.resetUnreadMsgCounter != null : (other.resetUnreadMsgCounter == null || !resetUnreadMsgCounter.equals(other.resetUnreadMsgCounter)))
            return false;

        return true;
    }

    public int hashCode()
    {
        // An ImAction with no action set hashes to 13; each non-null action XORs its own hash into
        // that seed.
        int hash = 13;
        if(createChat != null)
            hash ^= createChat.hashCode();

        if(indicateTyping != null)
            hash ^= indicateTyping.hashCode();

        if(sendMessage != null)
            hash ^= sendMessage.hashCode();

        if(addParticipants != null)
            hash ^= addParticipants.hashCode();

        if(resetUnreadMsgCounter != null)
            hash ^= resetUnreadMsgCounter.hashCode();

        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges the delimited stream into this instance, so actions already set are merged into
        // rather than replaced.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ImAction> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ImAction newMessage()
    {
        return new ImAction();
    }

    public Class<ImAction> typeClass()
    {
        return ImAction.class;
    }

    public String messageName()
    {
        return ImAction.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ImAction.class.getName();
    }

    public boolean isInitialized(ImAction message)
    {
        return true;
    }

    public void mergeFrom(Input input, ImAction message) throws IOException
    {
        // Loops until the input returns field number 0, the end of this message, dispatching each
        // field to its nested schema.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // mergeObject merges into the existing nested message when there is one, so
                    // two field 1 entries in one stream combine into a single CreateChat.
                    message.createChat = input.mergeObject(message.createChat, CreateChat.getSchema());
                    break;

                case 2:
                    message.indicateTyping = input.mergeObject(message.indicateTyping, IndicateTyping.getSchema());
                    break;

                case 3:
                    message.sendMessage = input.mergeObject(message.sendMessage, SendMessage.getSchema());
                    break;

                case 4:
                    message.addParticipants = input.mergeObject(message.addParticipants, AddParticipants.getSchema());
                    break;

                case 5:
                    message.resetUnreadMsgCounter = input.mergeObject(message.resetUnreadMsgCounter, ResetUnreadMessageCounter.getSchema());
                    break;
                default:
                    // Unknown field numbers go back to the input so that actions this class does
                    // not know do not stop parsing.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ImAction message) throws IOException
    {
        // Each action is written as a non-repeated nested message through its own schema; null
        // actions are left out.
        if(message.createChat != null)
             output.writeObject(1, message.createChat, CreateChat.getSchema(), false);


        if(message.indicateTyping != null)
             output.writeObject(2, message.indicateTyping, IndicateTyping.getSchema(), false);


        if(message.sendMessage != null)
             output.writeObject(3, message.sendMessage, SendMessage.getSchema(), false);


        if(message.addParticipants != null)
             output.writeObject(4, message.addParticipants, AddParticipants.getSchema(), false);


        if(message.resetUnreadMsgCounter != null)
             output.writeObject(5, message.resetUnreadMsgCounter, ResetUnreadMessageCounter.getSchema(), false);

    }

    /**
     * Must stay the inverse of getFieldNumber and the static map below; numbers outside 1 to 5
     * give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "createChat";
            case 2: return "indicateTyping";
            case 3: return "sendMessage";
            case 4: return "addParticipants";
            case 5: return "resetUnreadMsgCounter";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }
    
    /**
     * Field-name table filled once at class load; the name for field 5 is resetUnreadMsgCounter,
     * matching getFieldName.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("createChat", 1);
        __fieldMap.put("indicateTyping", 2);
        __fieldMap.put("sendMessage", 3);
        __fieldMap.put("addParticipants", 4);
        __fieldMap.put("resetUnreadMsgCounter", 5);
    }

}
