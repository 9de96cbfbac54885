/*
 * Defines an instant-messaging event envelope and its payload messages for the protostuff library.
 * Each class is its own data holder, Message and Schema at once. Encoding runs through writeTo,
 * which emits each non-null field under a fixed number. Decoding runs through mergeFrom, which
 * reads numbered fields until number 0 and routes each one to its field; nested payloads are
 * handed to the nested class's shared DEFAULT_INSTANCE as schema. Java serialization reuses the
 * same encoding by delegating readExternal and writeExternal to GraphIOUtil, and getFieldName,
 * getFieldNumber and each static __fieldMap must list the same numbers as mergeFrom and writeTo.
 */
package net.norrilio.webclient.protobuf.im;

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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Top-level event. Field 1, type, is the only field writeTo insists on, and fields 2 to 11 each
 * hold one optional payload. Nothing in this class checks that type agrees with which payload is
 * set, or that only one payload is present.
 */
public final class IMEvent implements Externalizable, Message<IMEvent>, Schema<IMEvent>
{

    /**
     * Returns the shared DEFAULT_INSTANCE. The schema methods read and write only through their
     * message argument, so this one object can encode and decode every IMEvent without its own
     * fields being touched.
     */
    public static Schema<IMEvent> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the same object as getSchema and cachedSchema. There is only one, so a caller that
     * changes it through setters changes it for every other caller too.
     */
    public static IMEvent getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built during class initialization by the no-argument constructor, with every field null.
     * getSchema, getDefaultInstance and cachedSchema all hand out this single object.
     */
    static final IMEvent DEFAULT_INSTANCE = new IMEvent();

    /**
     * Field 1 and the only IMEvent field that isInitialized and writeTo require. It is meant to
     * hold one of the EventType constants, but any string is accepted.
     */
    private String type;
    /**
     * The payload fields run from number 2 to 11 in declaration order, matching mergeFrom, writeTo
     * and __fieldMap. Each is null until it is set or read from a stream.
     */
    private IncomingChat incomingChat;
    private ChatStatus chatStatus;
    private ChatChanged chatChanged;
    private Typing typing;
    private NewMessage newMessage;
    /**
     * Field 7 uses the Error message type from the errorcode package. It is written by full name
     * because no import brings it in.
     */
    private net.norrilio.webclient.protobuf.errorcode.Error error;
    private ConnectionStatus connectionStatus;
    private SynchronizeClients synchronizeClients;
    private PresenceServiceAvailable presenceServiceAvailable;
    private MessageDeleted messageDeleted;

    /**
     * Externalizable deserialization needs this public no-argument constructor, and newMessage
     * uses it as well. It leaves type null, so the object fails isInitialized until type is set.
     */
    public IMEvent()
    {
        
    }

    /**
     * Sets only type, which is enough for isInitialized to pass and for writeTo not to throw.
     * Payloads still have to be set one by one.
     */
    public IMEvent(
            String type)
    {
        this.type = type;
    }

    // getters and setters

    // type

    public String getType()
    {
        return type;
    }

    /**
     * Passing null here makes any later writeTo or writeExternal throw
     * UninitializedMessageException.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    // incomingChat

    public IncomingChat getIncomingChat()
    {
        return incomingChat;
    }

    /**
     * Setting a payload does not touch type. The caller has to set the matching EventType value
     * separately.
     */
    public void setIncomingChat(IncomingChat incomingChat)
    {
        this.incomingChat = incomingChat;
    }

    // chatStatus

    public ChatStatus getChatStatus()
    {
        return chatStatus;
    }

    public void setChatStatus(ChatStatus chatStatus)
    {
        this.chatStatus = chatStatus;
    }

    // chatChanged

    public ChatChanged getChatChanged()
    {
        return chatChanged;
    }

    public void setChatChanged(ChatChanged chatChanged)
    {
        this.chatChanged = chatChanged;
    }

    // typing

    public Typing getTyping()
    {
        return typing;
    }

    public void setTyping(Typing typing)
    {
        this.typing = typing;
    }

    // newMessage

    public NewMessage getNewMessage()
    {
        return newMessage;
    }

    public void setNewMessage(NewMessage newMessage)
    {
        this.newMessage = newMessage;
    }

    // error

    public net.norrilio.webclient.protobuf.errorcode.Error getError()
    {
        return error;
    }

    public void setError(net.norrilio.webclient.protobuf.errorcode.Error error)
    {
        this.error = error;
    }

    // connectionStatus

    public ConnectionStatus getConnectionStatus()
    {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus)
    {
        this.connectionStatus = connectionStatus;
    }

    // synchronizeClients

    public SynchronizeClients getSynchronizeClients()
    {
        return synchronizeClients;
    }

    public void setSynchronizeClients(SynchronizeClients synchronizeClients)
    {
        this.synchronizeClients = synchronizeClients;
    }

    // presenceServiceAvailable

    public PresenceServiceAvailable getPresenceServiceAvailable()
    {
        return presenceServiceAvailable;
    }

    public void setPresenceServiceAvailable(PresenceServiceAvailable presenceServiceAvailable)
    {
        this.presenceServiceAvailable = presenceServiceAvailable;
    }

    // messageDeleted

    public MessageDeleted getMessageDeleted()
    {
        return messageDeleted;
    }

    public void setMessageDeleted(MessageDeleted messageDeleted)
    {
        this.messageDeleted = messageDeleted;
    }

    // equality

    @Override
    public boolean equals(Object o)
    {
        // Compares all eleven fields with Objects.equals, so two nulls count as equal and nested
        // payloads are compared through their own equals. The instanceof check below also returns
        // false for a null argument.
        if (this == o)
            return true;
        if (!(o instanceof IMEvent))
            return false;
        IMEvent other = (IMEvent) o;
        if (!Objects.equals(type, other.type))
            return false;
        if (!Objects.equals(incomingChat, other.incomingChat))
            return false;
        if (!Objects.equals(chatStatus, other.chatStatus))
            return false;
        if (!Objects.equals(chatChanged, other.chatChanged))
            return false;
        if (!Objects.equals(typing, other.typing))
            return false;
        if (!Objects.equals(newMessage, other.newMessage))
            return false;
        if (!Objects.equals(error, other.error))
            return false;
        if (!Objects.equals(connectionStatus, other.connectionStatus))
            return false;
        if (!Objects.equals(synchronizeClients, other.synchronizeClients))
            return false;
        if (!Objects.equals(presenceServiceAvailable, other.presenceServiceAvailable))
            return false;
        return Objects.equals(messageDeleted, other.messageDeleted);
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in the hash of each non-null field, so an event with every field
        // null hashes to 13. XOR ignores order, so the result does not depend on which field a
        // given hash came from; equals stays the final check.
        int hash = 13;
        if (type != null)
            hash ^= type.hashCode();
        if (incomingChat != null)
            hash ^= incomingChat.hashCode();
        if (chatStatus != null)
            hash ^= chatStatus.hashCode();
        if (chatChanged != null)
            hash ^= chatChanged.hashCode();
        if (typing != null)
            hash ^= typing.hashCode();
        if (newMessage != null)
            hash ^= newMessage.hashCode();
        if (error != null)
            hash ^= error.hashCode();
        if (connectionStatus != null)
            hash ^= connectionStatus.hashCode();
        if (synchronizeClients != null)
            hash ^= synchronizeClients.hashCode();
        if (presenceServiceAvailable != null)
            hash ^= presenceServiceAvailable.hashCode();
        if (messageDeleted != null)
            hash ^= messageDeleted.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges the delimited protostuff data from the stream into this object through mergeFrom.
        // Fields the stream does not carry keep their values. Under normal Java deserialization
        // the object was just built by the no-argument constructor, so it starts empty.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this object in length-delimited form through writeTo. A null type therefore fails
        // here with UninitializedMessageException, just as direct protostuff writing does.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<IMEvent> cachedSchema()
    {
        // Message contract: the schema for any IMEvent is the single DEFAULT_INSTANCE, not the
        // instance being asked.
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public IMEvent newMessage()
    {
        // Schema factory that protostuff calls for a fresh empty IMEvent. It is unrelated to
        // getNewMessage, which returns the NewMessage payload field of this event.
        return new IMEvent();
    }

    public Class<IMEvent> typeClass()
    {
        return IMEvent.class;
    }

    public String messageName()
    {
        // Gives the simple class name, "IMEvent"; messageFullName below adds the package.
        return IMEvent.class.getSimpleName();
    }

    public String messageFullName()
    {
        return IMEvent.class.getName();
    }

    public boolean isInitialized(IMEvent message)
    {
        // Only type is required. Every payload may be null and the event still counts as
        // initialized.
        return message.type != null;
    }

    public void mergeFrom(Input input, IMEvent message) throws IOException
    {
        // Reads one field number per turn and asks the input again after each handled field. The
        // loop leaves only through case 0 or an exception thrown by the input.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                // Number 0 marks the end of the message and no field uses it. This is also why
                // getFieldNumber can return 0 for names it does not know.
                case 0:
                    return;
                case 1:
                    // For non-null text, String.valueOf returns it unchanged. A field 1 that
                    // appears twice in the stream overwrites the earlier value, so the last one
                    // wins.
                    message.type = String.valueOf(input.readString());
                    break;
                case 2:
                    // mergeObject receives the current payload. Reading into an event that already
                    // has an incomingChat merges the new fields into it instead of replacing it;
                    // with null, the input starts from a fresh instance made by the payload's
                    // schema.
                    message.incomingChat = input.mergeObject(message.incomingChat, IncomingChat.getSchema());
                    break;

                case 3:
                    message.chatStatus = input.mergeObject(message.chatStatus, ChatStatus.getSchema());
                    break;

                case 4:
                    message.chatChanged = input.mergeObject(message.chatChanged, ChatChanged.getSchema());
                    break;

                case 5:
                    message.typing = input.mergeObject(message.typing, Typing.getSchema());
                    break;

                case 6:
                    message.newMessage = input.mergeObject(message.newMessage, NewMessage.getSchema());
                    break;

                case 7:
                    // Field 7 is decoded through the Error class's own schema, so its inner layout
                    // is defined there, not here.
                    message.error = input.mergeObject(message.error, net.norrilio.webclient.protobuf.errorcode.Error.getSchema());
                    break;

                case 8:
                    message.connectionStatus = input.mergeObject(message.connectionStatus, ConnectionStatus.getSchema());
                    break;

                case 9:
                    message.synchronizeClients = input.mergeObject(message.synchronizeClients, SynchronizeClients.getSchema());
                    break;

                case 10:
                    message.presenceServiceAvailable = input.mergeObject(message.presenceServiceAvailable, PresenceServiceAvailable.getSchema());
                    break;

                case 11:
                    message.messageDeleted = input.mergeObject(message.messageDeleted, MessageDeleted.getSchema());
                    break;

                default:
                    // Numbers other than 0 to 11 are handed back to the input together with this
                    // schema, and the loop then continues with the next field number.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, IMEvent message) throws IOException
    {
        // Fails before anything is written when type is null, matching isInitialized. Every other
        // IMEvent field may be absent from the output.
        if(message.type == null)
            throw new UninitializedMessageException(message);
        // The final false marks a single, non-repeated field. type always goes out first, as field
        // 1.
        output.writeString(1, message.type, false);

        // Each payload is written only when non-null, as a nested message under its own number
        // with the nested class's schema. An unset payload leaves nothing in the output and reads
        // back as null.
        if(message.incomingChat != null)
            output.writeObject(2, message.incomingChat, IncomingChat.getSchema(), false);


        if(message.chatStatus != null)
            output.writeObject(3, message.chatStatus, ChatStatus.getSchema(), false);


        if(message.chatChanged != null)
            output.writeObject(4, message.chatChanged, ChatChanged.getSchema(), false);


        if(message.typing != null)
            output.writeObject(5, message.typing, Typing.getSchema(), false);


        if(message.newMessage != null)
            output.writeObject(6, message.newMessage, NewMessage.getSchema(), false);


        if(message.error != null)
            output.writeObject(7, message.error, net.norrilio.webclient.protobuf.errorcode.Error.getSchema(), false);


        if(message.connectionStatus != null)
            output.writeObject(8, message.connectionStatus, ConnectionStatus.getSchema(), false);


        if(message.synchronizeClients != null)
            output.writeObject(9, message.synchronizeClients, SynchronizeClients.getSchema(), false);


        if(message.presenceServiceAvailable != null)
            output.writeObject(10, message.presenceServiceAvailable, PresenceServiceAvailable.getSchema(), false);


        if(message.messageDeleted != null)
            output.writeObject(11, message.messageDeleted, MessageDeleted.getSchema(), false);

    }

    /**
     * Reverse of __fieldMap, mapping a field number to its name: for example, 6 gives
     * "newMessage". Numbers outside 1 to 11 give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "type";

            case 2: return "incomingChat";

            case 3: return "chatStatus";

            case 4: return "chatChanged";

            case 5: return "typing";

            case 6: return "newMessage";

            case 7: return "error";

            case 8: return "connectionStatus";

            case 9: return "synchronizeClients";

            case 10: return "presenceServiceAvailable";

            case 11: return "messageDeleted";

            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // Looks the name up in __fieldMap. For example, "typing" gives 5, while an unknown,
        // misspelled or null name gives 0 rather than an exception.
        Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number table shared by all IMEvent instances. It is filled once in the static block
     * below and read only by getFieldNumber.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        // These entries must match the numbers used in mergeFrom, writeTo and getFieldName.
        // Renaming or renumbering a field means changing all four places together.
        __fieldMap.put("type", 1);
        __fieldMap.put("incomingChat", 2);
        __fieldMap.put("chatStatus", 3);
        __fieldMap.put("chatChanged", 4);
        __fieldMap.put("typing", 5);
        __fieldMap.put("newMessage", 6);
        __fieldMap.put("error", 7);
        __fieldMap.put("connectionStatus", 8);
        __fieldMap.put("synchronizeClients", 9);
        __fieldMap.put("presenceServiceAvailable", 10);
        __fieldMap.put("messageDeleted", 11);

	}


    /**
     * Holder for the allowed values of type. SOURCE retention keeps the annotation out of class
     * files, while its String constants are compile-time constants that callers inline.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {

        /**
         * The ten constants each name one of the ten IMEvent payload fields, for example TYPING
         * for typing, and each equals its own name as text. mergeFrom also accepts strings outside
         * this list.
         */
        String INCOMING_CHAT = "INCOMING_CHAT";

        String CHAT_STATUS = "CHAT_STATUS";

        String CHAT_CHANGED = "CHAT_CHANGED";

        String TYPING = "TYPING";

        String NEW_MESSAGE = "NEW_MESSAGE";

        String ERROR = "ERROR";

        String CONNECTION_STATUS = "CONNECTION_STATUS";

        String SYNCHRONIZE_CLIENTS = "SYNCHRONIZE_CLIENTS";

        String PRESENCE_SERVICE_AVAILABLE = "PRESENCE_SERVICE_AVAILABLE";

        String MESSAGE_DELETED = "MESSAGE_DELETED";

    }


    /**
     * Payload of IMEvent field 2. All twelve fields are optional, and the attachment fields travel
     * next to the text fields with no check that they belong together.
     */
    public static final class IncomingChat implements Externalizable, Message<IncomingChat>, Schema<IncomingChat>
    {


        /**
         * Returns this class's single DEFAULT_INSTANCE. IMEvent passes it to writeObject and
         * mergeObject for field 2.
         */
        public static Schema<IncomingChat> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static IncomingChat getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance acting as the IncomingChat schema. Changing it through setters
         * affects every caller of getDefaultInstance.
         */
        static final IncomingChat DEFAULT_INSTANCE = new IncomingChat();

        /**
         * Field 1. In this class it is as optional as every other field.
         */
        private String eventType;
        /**
         * The Boolean fields are boxed so they keep three states: null means absent from the
         * encoding, while true and false are written as field 2 or 3.
         */
        private Boolean isChatConference;
        private Boolean isRestoredChat;
        private String chatId;
        private String initiator;
        private String message;
        private String chatName;
        private String attachmentUrl;
        private String attachmentFileName;
        private String attachmentFileType;
        /**
         * Boxed Long, encoded as int64 field 11. Null means absent, not zero.
         */
        private Long attachmentSize;
        private String messageId;

        /**
         * Required by Externalizable and by newMessage; all twelve fields start null.
         */
        public IncomingChat()
        {
            
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // isChatConference

        public Boolean getIsChatConference()
        {
            return isChatConference;
        }

        public void setIsChatConference(Boolean isChatConference)
        {
            this.isChatConference = isChatConference;
        }

        // isRestoredChat

        public Boolean getIsRestoredChat()
        {
            return isRestoredChat;
        }

        public void setIsRestoredChat(Boolean isRestoredChat)
        {
            this.isRestoredChat = isRestoredChat;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // initiator

        public String getInitiator()
        {
            return initiator;
        }

        public void setInitiator(String initiator)
        {
            this.initiator = initiator;
        }

        // message

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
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

        // attachmentUrl

        public String getAttachmentUrl()
        {
            return attachmentUrl;
        }

        public void setAttachmentUrl(String attachmentUrl)
        {
            this.attachmentUrl = attachmentUrl;
        }

        // attachmentFileName

        public String getAttachmentFileName()
        {
            return attachmentFileName;
        }

        public void setAttachmentFileName(String attachmentFileName)
        {
            this.attachmentFileName = attachmentFileName;
        }

        // attachmentFileType

        public String getAttachmentFileType()
        {
            return attachmentFileType;
        }

        public void setAttachmentFileType(String attachmentFileType)
        {
            this.attachmentFileType = attachmentFileType;
        }

        // attachmentSize

        public Long getAttachmentSize()
        {
            return attachmentSize;
        }

        public void setAttachmentSize(Long attachmentSize)
        {
            this.attachmentSize = attachmentSize;
        }

        // messageId

        public String getMessageId()
        {
            return messageId;
        }

        public void setMessageId(String messageId)
        {
            this.messageId = messageId;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            // Compares all twelve fields with Objects.equals. As a result, an absent Boolean is
            // not equal to false.
            if (this == o)
                return true;
            if (!(o instanceof IncomingChat))
                return false;
            IncomingChat other = (IncomingChat) o;
            if (!Objects.equals(eventType, other.eventType))
                return false;
            if (!Objects.equals(isChatConference, other.isChatConference))
                return false;
            if (!Objects.equals(isRestoredChat, other.isRestoredChat))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            if (!Objects.equals(initiator, other.initiator))
                return false;
            if (!Objects.equals(message, other.message))
                return false;
            if (!Objects.equals(chatName, other.chatName))
                return false;
            if (!Objects.equals(attachmentUrl, other.attachmentUrl))
                return false;
            if (!Objects.equals(attachmentFileName, other.attachmentFileName))
                return false;
            if (!Objects.equals(attachmentFileType, other.attachmentFileType))
                return false;
            if (!Objects.equals(attachmentSize, other.attachmentSize))
                return false;
            return Objects.equals(messageId, other.messageId);
        }

        @Override
        public int hashCode()
        {
            // Uses the same XOR scheme as IMEvent, starting from 13. For example, with only
            // isChatConference set to true, Boolean.TRUE hashes to 1231 and 13 XOR 1231 gives
            // 1218.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (isChatConference != null)
                hash ^= isChatConference.hashCode();
            if (isRestoredChat != null)
                hash ^= isRestoredChat.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (initiator != null)
                hash ^= initiator.hashCode();
            if (message != null)
                hash ^= message.hashCode();
            if (chatName != null)
                hash ^= chatName.hashCode();
            if (attachmentUrl != null)
                hash ^= attachmentUrl.hashCode();
            if (attachmentFileName != null)
                hash ^= attachmentFileName.hashCode();
            if (attachmentFileType != null)
                hash ^= attachmentFileType.hashCode();
            if (attachmentSize != null)
                hash ^= attachmentSize.hashCode();
            if (messageId != null)
                hash ^= messageId.hashCode();
            return hash;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges stream data into this object through mergeFrom and keeps the fields the
            // stream does not carry.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Never fails on missing fields, since isInitialized here returns true.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<IncomingChat> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public IncomingChat newMessage()
        {
            return new IncomingChat();
        }

        public Class<IncomingChat> typeClass()
        {
            return IncomingChat.class;
        }

        public String messageName()
        {
            return IncomingChat.class.getSimpleName();
        }

        public String messageFullName()
        {
            return IncomingChat.class.getName();
        }

        public boolean isInitialized(IncomingChat message)
        {
            // Returns true unconditionally, so writeTo never refuses an IncomingChat, even one
            // with every field null.
            return true;
        }

        public void mergeFrom(Input input, IncomingChat message) throws IOException
        {
            // Same read loop as IMEvent.mergeFrom: number 0 ends the message, and the last
            // occurrence of a scalar field wins.
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        // eventType goes through String.valueOf while the other strings are stored
                        // straight from readString. For non-null text, both keep the value
                        // unchanged.
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        // readBool yields a primitive that is boxed into the field. Once field 2
                        // has been read, the value is true or false, never null.
                        message.isChatConference = input.readBool();
                        break;

                    case 3:
                        message.isRestoredChat = input.readBool();
                        break;

                    case 4:
                        message.chatId = input.readString();
                        break;

                    case 5:
                        message.initiator = input.readString();
                        break;

                    case 6:
                        message.message = input.readString();
                        break;

                    case 7:
                        message.chatName = input.readString();
                        break;

                    case 8:
                        message.attachmentUrl = input.readString();
                        break;

                    case 9:
                        message.attachmentFileName = input.readString();
                        break;

                    case 10:
                        message.attachmentFileType = input.readString();
                        break;

                    case 11:
                        // Field 11 is read as int64 and boxed. writeTo writes it back with
                        // writeInt64 under the same number, so both sides agree on the wire type.
                        message.attachmentSize = input.readInt64();
                        break;

                    case 12:
                        message.messageId = input.readString();
                        break;

                    default:
                        // Unknown numbers, such as 13 or above, go to the input's unknown-field
                        // handling, and reading then continues.
                        input.handleUnknownField(number, this);
                }   
            }
        }


        public void writeTo(Output output, IncomingChat message) throws IOException
        {
            // No field is required: each of the twelve is written only when non-null, in number
            // order 1 to 12.
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.isChatConference != null)
                output.writeBool(2, message.isChatConference, false);

            if(message.isRestoredChat != null)
                output.writeBool(3, message.isRestoredChat, false);

            if(message.chatId != null)
                output.writeString(4, message.chatId, false);

            if(message.initiator != null)
                output.writeString(5, message.initiator, false);

            if(message.message != null)
                output.writeString(6, message.message, false);

            if(message.chatName != null)
                output.writeString(7, message.chatName, false);

            if(message.attachmentUrl != null)
                output.writeString(8, message.attachmentUrl, false);

            if(message.attachmentFileName != null)
                output.writeString(9, message.attachmentFileName, false);

            if(message.attachmentFileType != null)
                output.writeString(10, message.attachmentFileType, false);

            // The Long is unboxed for writeInt64 only after the null check just above, so null
            // never reaches the unboxing.
            if(message.attachmentSize != null)
                output.writeInt64(11, message.attachmentSize, false);

            if(message.messageId != null)
                output.writeString(12, message.messageId, false);
        }

        /**
         * Maps numbers 1 to 12 to field names; any other number gives null.
         */
        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "isChatConference";

                case 3: return "isRestoredChat";

                case 4: return "chatId";

                case 5: return "initiator";

                case 6: return "message";

                case 7: return "chatName";

                case 8: return "attachmentUrl";

                case 9: return "attachmentFileName";

                case 10: return "attachmentFileType";

                case 11: return "attachmentSize";

                case 12: return "messageId";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // For example, "chatId" gives 4; a name not in the table gives 0.
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Separate from IMEvent's table, so the same name can map to different numbers in
         * different classes. For example, "message" is 6 here, 4 in NewMessage and 7 in
         * SynchronizeClients.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("isChatConference", 2);
            __fieldMap.put("isRestoredChat", 3);
            __fieldMap.put("chatId", 4);
            __fieldMap.put("initiator", 5);
            __fieldMap.put("message", 6);
            __fieldMap.put("chatName", 7);
            __fieldMap.put("attachmentUrl", 8);
            __fieldMap.put("attachmentFileName", 9);
            __fieldMap.put("attachmentFileType", 10);
            __fieldMap.put("attachmentSize", 11);
            __fieldMap.put("messageId", 12);

        }

        
    }

    /**
     * Payload of IMEvent field 3, holding three optional strings: eventType, chatId and status.
     */
    public static final class ChatStatus implements Externalizable, Message<ChatStatus>, Schema<ChatStatus>
    {


        public static Schema<ChatStatus> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static ChatStatus getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the ChatStatus schema by getSchema and cachedSchema.
         */
        static final ChatStatus DEFAULT_INSTANCE = new ChatStatus();

        private String eventType;
        private String chatId;
        /**
         * Field 3, meant for one of the Type constants declared at the end of this class.
         * mergeFrom stores whatever string arrives.
         */
        private String status;

        public ChatStatus()
        {
            
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // status

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof ChatStatus))
                return false;
            ChatStatus other = (ChatStatus) o;
            // Compares eventType, chatId and status in turn with Objects.equals, so two empty
            // ChatStatus objects are equal.
            if (!Objects.equals(eventType, other.eventType))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            return Objects.equals(status, other.status);
        }

        @Override
        public int hashCode()
        {
            // With all three fields null the hash is 13. This is the same value as an empty
            // message of any other class in this file, since every class starts from 13; the
            // instanceof check in equals still tells them apart.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (status != null)
                hash ^= status.hashCode();
            return hash;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges the delimited data into this object through mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ChatStatus> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ChatStatus newMessage()
        {
            return new ChatStatus();
        }

        public Class<ChatStatus> typeClass()
        {
            return ChatStatus.class;
        }

        public String messageName()
        {
            return ChatStatus.class.getSimpleName();
        }

        public String messageFullName()
        {
            return ChatStatus.class.getName();
        }

        public boolean isInitialized(ChatStatus message)
        {
            // Returns true unconditionally; no ChatStatus field is required.
            return true;
        }

        public void mergeFrom(Input input, ChatStatus message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        // eventType and status pass through String.valueOf while chatId is stored
                        // straight from readString. For non-null text the stored value is the same
                        // either way.
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        message.chatId = input.readString();
                        break;

                    case 3:
                        message.status = String.valueOf(input.readString());
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        /**
         * Writes only the non-null fields, in order 1, 2, 3. An empty ChatStatus writes nothing
         * and reads back empty.
         */
        public void writeTo(Output output, ChatStatus message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.chatId != null)
                output.writeString(2, message.chatId, false);

            if(message.status != null)
                output.writeString(3, message.status, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "chatId";

                case 3: return "status";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // For example, "status" gives 3, and an unknown name gives 0.
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("chatId", 2);
            __fieldMap.put("status", 3);

        }

        /**
         * String values meant for status. SOURCE retention keeps the annotation out of class
         * files, so nothing can check these values at runtime through it.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {

            String SESSION_YES = "SESSION_YES";

            String SESSION_NO = "SESSION_NO";

            String SESSION_ALREADY_EXISTS = "SESSION_ALREADY_EXISTS";

            String SESSION_NOT_EXISTS = "SESSION_NOT_EXISTS";

            String ALREADY_PARTNER = "ALREADY_PARTNER";

        }

    }

    /**
     * Payload of IMEvent field 4, holding five optional strings. chatPartnerRole and change are
     * meant to take the Role and Type constants declared at the end of this class.
     */
    public static final class ChatChanged implements Externalizable, Message<ChatChanged>, Schema<ChatChanged>
    {


        public static Schema<ChatChanged> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static ChatChanged getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the ChatChanged schema.
         */
        static final ChatChanged DEFAULT_INSTANCE = new ChatChanged();

        private String eventType;
        private String chatId;
        /**
         * Fields 3 to 5 are plain strings. Whatever value is read from the stream is kept as it
         * is.
         */
        private String chatPartner;
        private String chatPartnerRole;
        private String change;

        public ChatChanged()
        {
            
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // chatPartner

        public String getChatPartner()
        {
            return chatPartner;
        }

        public void setChatPartner(String chatPartner)
        {
            this.chatPartner = chatPartner;
        }

        // chatPartnerRole

        public String getChatPartnerRole()
        {
            return chatPartnerRole;
        }

        public void setChatPartnerRole(String chatPartnerRole)
        {
            this.chatPartnerRole = chatPartnerRole;
        }

        // change

        public String getChange()
        {
            return change;
        }

        public void setChange(String change)
        {
            this.change = change;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            // Compares all five fields in declaration order and stops at the first difference.
            if (this == o)
                return true;
            if (!(o instanceof ChatChanged))
                return false;
            ChatChanged other = (ChatChanged) o;
            if (!Objects.equals(eventType, other.eventType))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            if (!Objects.equals(chatPartner, other.chatPartner))
                return false;
            if (!Objects.equals(chatPartnerRole, other.chatPartnerRole))
                return false;
            return Objects.equals(change, other.change);
        }

        @Override
        public int hashCode()
        {
            // Same scheme as the other classes: 13 XOR the hash of each non-null field among the
            // five.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (chatPartner != null)
                hash ^= chatPartner.hashCode();
            if (chatPartnerRole != null)
                hash ^= chatPartnerRole.hashCode();
            if (change != null)
                hash ^= change.hashCode();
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

        public Schema<ChatChanged> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ChatChanged newMessage()
        {
            return new ChatChanged();
        }

        public Class<ChatChanged> typeClass()
        {
            return ChatChanged.class;
        }

        public String messageName()
        {
            return ChatChanged.class.getSimpleName();
        }

        public String messageFullName()
        {
            return ChatChanged.class.getName();
        }

        public boolean isInitialized(ChatChanged message)
        {
            // Returns true unconditionally; no field is required.
            return true;
        }

        public void mergeFrom(Input input, ChatChanged message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        message.chatId = input.readString();
                        break;

                    case 3:
                        message.chatPartner = input.readString();
                        break;

                    case 4:
                        // Fields 4 and 5, like eventType, go through String.valueOf, while chatId
                        // and chatPartner are stored as read.
                        message.chatPartnerRole = String.valueOf(input.readString());
                        break;

                    case 5:
                        message.change = String.valueOf(input.readString());
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        /**
         * Every field is optional: five independent null checks, written in number order.
         */
        public void writeTo(Output output, ChatChanged message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.chatId != null)
                output.writeString(2, message.chatId, false);

            if(message.chatPartner != null)
                output.writeString(3, message.chatPartner, false);

            if(message.chatPartnerRole != null)
                output.writeString(4, message.chatPartnerRole, false);

            if(message.change != null)
                output.writeString(5, message.change, false);
        }

        /**
         * Maps numbers 1 to 5 to names, for example 4 to "chatPartnerRole"; any other number gives
         * null.
         */
        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "chatId";

                case 3: return "chatPartner";

                case 4: return "chatPartnerRole";

                case 5: return "change";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("chatId", 2);
            __fieldMap.put("chatPartner", 3);
            __fieldMap.put("chatPartnerRole", 4);
            __fieldMap.put("change", 5);

        }

        /**
         * String values meant for chatPartnerRole.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Role {

            String OFFLINE = "OFFLINE";

            String NODATA = "NODATA";

            String UNKNOWN = "UNKNOWN";

        }

        /**
         * String values meant for change. The name Type is reused for different annotations in
         * ChatStatus, ConnectionStatus and SynchronizeClients, so references need the enclosing
         * class, as in ChatChanged.Type.LEFT.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {

            String ENTERED = "ENTERED";

            String LEFT = "LEFT";

            String LEFT_PERMANENTLY = "LEFT_PERMANENTLY";

        }

    }

    /**
     * Payload of IMEvent field 5. It is the only payload here that contains a nested message of
     * its own: IndicateTyping, in field 4.
     */
    public static final class Typing implements Externalizable, Message<Typing>, Schema<Typing>
    {


        public static Schema<Typing> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static Typing getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the Typing schema.
         */
        static final Typing DEFAULT_INSTANCE = new Typing();

        private String eventType;
        private String chatId;
        private String chatPartner;
        /**
         * Field 4 is a nested message encoded with IndicateTyping's schema, not a string.
         */
        private IndicateTyping indicateTyping;

        public Typing()
        {
            
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // chatPartner

        public String getChatPartner()
        {
            return chatPartner;
        }

        public void setChatPartner(String chatPartner)
        {
            this.chatPartner = chatPartner;
        }

        // indicateTyping

        public IndicateTyping getIndicateTyping()
        {
            return indicateTyping;
        }

        /**
         * Stores the given object itself. Later changes to that object show up in this message's
         * equals, hashCode and output.
         */
        public void setIndicateTyping(IndicateTyping indicateTyping)
        {
            this.indicateTyping = indicateTyping;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof Typing))
                return false;
            Typing other = (Typing) o;
            if (!Objects.equals(eventType, other.eventType))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            if (!Objects.equals(chatPartner, other.chatPartner))
                return false;
            // The last comparison delegates to IndicateTyping's own equals.
            return Objects.equals(indicateTyping, other.indicateTyping);
        }

        @Override
        public int hashCode()
        {
            // Includes indicateTyping.hashCode, so this hash also depends on how that class
            // computes its own.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (chatPartner != null)
                hash ^= chatPartner.hashCode();
            if (indicateTyping != null)
                hash ^= indicateTyping.hashCode();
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

        public Schema<Typing> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public Typing newMessage()
        {
            return new Typing();
        }

        public Class<Typing> typeClass()
        {
            return Typing.class;
        }

        public String messageName()
        {
            return Typing.class.getSimpleName();
        }

        public String messageFullName()
        {
            return Typing.class.getName();
        }

        public boolean isInitialized(Typing message)
        {
            // Returns true unconditionally; no field is required.
            return true;
        }

        public void mergeFrom(Input input, Typing message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        message.chatId = input.readString();
                        break;

                    case 3:
                        message.chatPartner = input.readString();
                        break;

                    case 4:
                        // Merges into any existing indicateTyping. Repeated field 4 entries
                        // therefore combine rather than replace one another.
                        message.indicateTyping = input.mergeObject(message.indicateTyping, IndicateTyping.getSchema());
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        public void writeTo(Output output, Typing message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.chatId != null)
                output.writeString(2, message.chatId, false);

            if(message.chatPartner != null)
                output.writeString(3, message.chatPartner, false);

            // The nested IndicateTyping is written as field 4 only when it is set.
            if(message.indicateTyping != null)
                output.writeObject(4, message.indicateTyping, IndicateTyping.getSchema(), false);

        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "chatId";

                case 3: return "chatPartner";

                case 4: return "indicateTyping";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // For example, "indicateTyping" gives 4; an unknown name gives 0.
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("chatId", 2);
            __fieldMap.put("chatPartner", 3);
            __fieldMap.put("indicateTyping", 4);

        }

        
    }

    /**
     * Payload of IMEvent field 6: chat text plus optional attachment data and a participant count.
     * All ten fields are optional.
     */
    public static final class NewMessage implements Externalizable, Message<NewMessage>, Schema<NewMessage>
    {


        public static Schema<NewMessage> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static NewMessage getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the NewMessage schema.
         */
        static final NewMessage DEFAULT_INSTANCE = new NewMessage();

        private String eventType;
        private String chatId;
        private String sender;
        private String message;
        /**
         * Boxed Integer in field 5, encoded as int32. Null means the count was not sent.
         */
        private Integer currentCountOfParticipants;
        private String attachmentUrl;
        private String attachmentFileName;
        private String attachmentFileType;
        /**
         * attachmentSize is int64 field 9 and messageId is field 10, whereas IncomingChat numbers
         * the same two fields 11 and 12.
         */
        private Long attachmentSize;
        private String messageId;

        public NewMessage()
        {
            
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // sender

        public String getSender()
        {
            return sender;
        }

        public void setSender(String sender)
        {
            this.sender = sender;
        }

        // message

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

        // currentCountOfParticipants

        public Integer getCurrentCountOfParticipants()
        {
            return currentCountOfParticipants;
        }

        public void setCurrentCountOfParticipants(Integer currentCountOfParticipants)
        {
            this.currentCountOfParticipants = currentCountOfParticipants;
        }

        // attachmentUrl

        public String getAttachmentUrl()
        {
            return attachmentUrl;
        }

        public void setAttachmentUrl(String attachmentUrl)
        {
            this.attachmentUrl = attachmentUrl;
        }

        // attachmentFileName

        public String getAttachmentFileName()
        {
            return attachmentFileName;
        }

        public void setAttachmentFileName(String attachmentFileName)
        {
            this.attachmentFileName = attachmentFileName;
        }

        // attachmentFileType

        public String getAttachmentFileType()
        {
            return attachmentFileType;
        }

        public void setAttachmentFileType(String attachmentFileType)
        {
            this.attachmentFileType = attachmentFileType;
        }

        // attachmentSize

        public Long getAttachmentSize()
        {
            return attachmentSize;
        }

        public void setAttachmentSize(Long attachmentSize)
        {
            this.attachmentSize = attachmentSize;
        }

        // messageId

        public String getMessageId()
        {
            return messageId;
        }

        public void setMessageId(String messageId)
        {
            this.messageId = messageId;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof NewMessage))
                return false;
            NewMessage other = (NewMessage) o;
            if (!Objects.equals(eventType, other.eventType))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            if (!Objects.equals(sender, other.sender))
                return false;
            if (!Objects.equals(message, other.message))
                return false;
            if (!Objects.equals(currentCountOfParticipants, other.currentCountOfParticipants))
                return false;
            if (!Objects.equals(attachmentUrl, other.attachmentUrl))
                return false;
            if (!Objects.equals(attachmentFileName, other.attachmentFileName))
                return false;
            if (!Objects.equals(attachmentFileType, other.attachmentFileType))
                return false;
            if (!Objects.equals(attachmentSize, other.attachmentSize))
                return false;
            return Objects.equals(messageId, other.messageId);
        }

        @Override
        public int hashCode()
        {
            // For example, with only currentCountOfParticipants set to 3, Integer hashes to 3 and
            // 13 XOR 3 gives 14.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (sender != null)
                hash ^= sender.hashCode();
            if (message != null)
                hash ^= message.hashCode();
            if (currentCountOfParticipants != null)
                hash ^= currentCountOfParticipants.hashCode();
            if (attachmentUrl != null)
                hash ^= attachmentUrl.hashCode();
            if (attachmentFileName != null)
                hash ^= attachmentFileName.hashCode();
            if (attachmentFileType != null)
                hash ^= attachmentFileType.hashCode();
            if (attachmentSize != null)
                hash ^= attachmentSize.hashCode();
            if (messageId != null)
                hash ^= messageId.hashCode();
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

        public Schema<NewMessage> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public NewMessage newMessage()
        {
            // Schema factory that protostuff calls for an empty NewMessage. The method shares its
            // name with the class but serves only as this factory.
            return new NewMessage();
        }

        public Class<NewMessage> typeClass()
        {
            return NewMessage.class;
        }

        public String messageName()
        {
            return NewMessage.class.getSimpleName();
        }

        public String messageFullName()
        {
            return NewMessage.class.getName();
        }

        public boolean isInitialized(NewMessage message)
        {
            // Returns true unconditionally; no field is required.
            return true;
        }

        public void mergeFrom(Input input, NewMessage message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        message.chatId = input.readString();
                        break;

                    case 3:
                        message.sender = input.readString();
                        break;

                    case 4:
                        message.message = input.readString();
                        break;

                    case 5:
                        // readInt32 gives an int that is boxed into the field. Any value,
                        // including a negative one, is stored as read.
                        message.currentCountOfParticipants = input.readInt32();
                        break;

                    case 6:
                        message.attachmentUrl = input.readString();
                        break;

                    case 7:
                        message.attachmentFileName = input.readString();
                        break;

                    case 8:
                        message.attachmentFileType = input.readString();
                        break;

                    case 9:
                        message.attachmentSize = input.readInt64();
                        break;

                    case 10:
                        message.messageId = input.readString();
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        /**
         * No field is required: ten null checks, written in number order 1 to 10.
         */
        public void writeTo(Output output, NewMessage message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.chatId != null)
                output.writeString(2, message.chatId, false);

            if(message.sender != null)
                output.writeString(3, message.sender, false);

            if(message.message != null)
                output.writeString(4, message.message, false);

            // Field 5 is unboxed for writeInt32 only after its null check.
            if(message.currentCountOfParticipants != null)
                output.writeInt32(5, message.currentCountOfParticipants, false);

            if(message.attachmentUrl != null)
                output.writeString(6, message.attachmentUrl, false);

            if(message.attachmentFileName != null)
                output.writeString(7, message.attachmentFileName, false);

            if(message.attachmentFileType != null)
                output.writeString(8, message.attachmentFileType, false);

            // The Long in field 9 is likewise unboxed only after its null check.
            if(message.attachmentSize != null)
                output.writeInt64(9, message.attachmentSize, false);

            if(message.messageId != null)
                output.writeString(10, message.messageId, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "chatId";

                case 3: return "sender";

                case 4: return "message";

                case 5: return "currentCountOfParticipants";

                case 6: return "attachmentUrl";

                case 7: return "attachmentFileName";

                case 8: return "attachmentFileType";

                case 9: return "attachmentSize";

                case 10: return "messageId";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // For example, "sender" gives 3; an unknown name gives 0.
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("chatId", 2);
            __fieldMap.put("sender", 3);
            __fieldMap.put("message", 4);
            __fieldMap.put("currentCountOfParticipants", 5);
            __fieldMap.put("attachmentUrl", 6);
            __fieldMap.put("attachmentFileName", 7);
            __fieldMap.put("attachmentFileType", 8);
            __fieldMap.put("attachmentSize", 9);
            __fieldMap.put("messageId", 10);

        }

        
    }

    /**
     * Payload of IMEvent field 8. It has the same three-field layout as ChatStatus (eventType,
     * chatId, status) but is a separate type with its own status constants.
     */
    public static final class ConnectionStatus implements Externalizable, Message<ConnectionStatus>, Schema<ConnectionStatus>
    {


        public static Schema<ConnectionStatus> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static ConnectionStatus getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the ConnectionStatus schema.
         */
        static final ConnectionStatus DEFAULT_INSTANCE = new ConnectionStatus();

        private String eventType;
        private String chatId;
        /**
         * Field 3, meant for one of the Type constants below; any string is accepted on read.
         */
        private String status;

        public ConnectionStatus()
        {
            
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // status

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof ConnectionStatus))
                return false;
            ConnectionStatus other = (ConnectionStatus) o;
            if (!Objects.equals(eventType, other.eventType))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            return Objects.equals(status, other.status);
        }

        @Override
        public int hashCode()
        {
            // Computes 13 XOR the hash of each non-null field. ChatStatus uses the same formula,
            // so a ChatStatus and a ConnectionStatus with equal fields hash alike, while equals
            // still tells them apart through instanceof.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (status != null)
                hash ^= status.hashCode();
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

        public Schema<ConnectionStatus> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ConnectionStatus newMessage()
        {
            return new ConnectionStatus();
        }

        public Class<ConnectionStatus> typeClass()
        {
            return ConnectionStatus.class;
        }

        public String messageName()
        {
            return ConnectionStatus.class.getSimpleName();
        }

        public String messageFullName()
        {
            return ConnectionStatus.class.getName();
        }

        public boolean isInitialized(ConnectionStatus message)
        {
            // Returns true unconditionally; no field is required.
            return true;
        }

        public void mergeFrom(Input input, ConnectionStatus message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        message.chatId = input.readString();
                        break;

                    case 3:
                        // status goes through String.valueOf like eventType, while chatId is
                        // stored as read.
                        message.status = String.valueOf(input.readString());
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        /**
         * Writes only the non-null fields among 1 to 3.
         */
        public void writeTo(Output output, ConnectionStatus message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.chatId != null)
                output.writeString(2, message.chatId, false);

            if(message.status != null)
                output.writeString(3, message.status, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "chatId";

                case 3: return "status";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            Integer number = __fieldMap.get(name);
            // For example, "chatId" gives 2; an unknown name gives 0.
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("chatId", 2);
            __fieldMap.put("status", 3);

        }

        /**
         * String values meant for status. Nothing in this class checks that status holds one of
         * them.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {

            String CON = "CON";

            String NOLOGIN = "NOLOGIN";

            String NOCON = "NOCON";

        }

    }

    /**
     * Payload of IMEvent field 9 and the only class here with a repeated field. participants,
     * field 4, is written once per element and rebuilt element by element on reading.
     */
    public static final class SynchronizeClients implements Externalizable, Message<SynchronizeClients>, Schema<SynchronizeClients>
    {


        public static Schema<SynchronizeClients> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static SynchronizeClients getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the SynchronizeClients schema.
         */
        static final SynchronizeClients DEFAULT_INSTANCE = new SynchronizeClients();

        private String eventType;
        /**
         * Field 2, separate from eventType in field 1. It is meant for one of the Type constants
         * at the end of this class.
         */
        private String type;
        private String chatId;
        /**
         * Repeated field 4. It stays null until a setter stores a list or mergeFrom reads the
         * first element.
         */
        private List<String> participants;
        private String chatName;
        private String messageId;
        private String message;
        private String groupChatId;
        private String participantId;
        private String attachmentUrl;
        private String attachmentFileName;
        private String attachmentFileType;
        private Long attachmentSize;

        public SynchronizeClients()
        {
            
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // type

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // participants

        public List<String> getParticipantsList()
        {
            // Returns the stored list itself, so changes made through it show up in this object
            // and in the next writeTo.
            return participants;
        }

        /**
         * Stores the given reference unchanged. A later change to the caller's list changes this
         * message too, and null clears the field.
         */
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

        // messageId

        public String getMessageId()
        {
            return messageId;
        }

        public void setMessageId(String messageId)
        {
            this.messageId = messageId;
        }

        // message

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

        // groupChatId

        public String getGroupChatId()
        {
            return groupChatId;
        }

        public void setGroupChatId(String groupChatId)
        {
            this.groupChatId = groupChatId;
        }

        // participantId

        public String getParticipantId()
        {
            return participantId;
        }

        public void setParticipantId(String participantId)
        {
            this.participantId = participantId;
        }

        // attachmentUrl

        public String getAttachmentUrl()
        {
            return attachmentUrl;
        }

        public void setAttachmentUrl(String attachmentUrl)
        {
            this.attachmentUrl = attachmentUrl;
        }

        // attachmentFileName

        public String getAttachmentFileName()
        {
            return attachmentFileName;
        }

        public void setAttachmentFileName(String attachmentFileName)
        {
            this.attachmentFileName = attachmentFileName;
        }

        // attachmentFileType

        public String getAttachmentFileType()
        {
            return attachmentFileType;
        }

        public void setAttachmentFileType(String attachmentFileType)
        {
            this.attachmentFileType = attachmentFileType;
        }

        // attachmentSize

        public Long getAttachmentSize()
        {
            return attachmentSize;
        }

        public void setAttachmentSize(Long attachmentSize)
        {
            this.attachmentSize = attachmentSize;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof SynchronizeClients))
                return false;
            SynchronizeClients other = (SynchronizeClients) o;
            if (!Objects.equals(eventType, other.eventType))
                return false;
            if (!Objects.equals(type, other.type))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            // List equality compares elements in order, so ["a","b"] and ["b","a"] differ, and a
            // null list differs from an empty one.
            if (!Objects.equals(participants, other.participants))
                return false;
            if (!Objects.equals(chatName, other.chatName))
                return false;
            if (!Objects.equals(messageId, other.messageId))
                return false;
            if (!Objects.equals(message, other.message))
                return false;
            if (!Objects.equals(groupChatId, other.groupChatId))
                return false;
            if (!Objects.equals(participantId, other.participantId))
                return false;
            if (!Objects.equals(attachmentUrl, other.attachmentUrl))
                return false;
            if (!Objects.equals(attachmentFileName, other.attachmentFileName))
                return false;
            if (!Objects.equals(attachmentFileType, other.attachmentFileType))
                return false;
            return Objects.equals(attachmentSize, other.attachmentSize);
        }

        @Override
        public int hashCode()
        {
            // Includes the list's hashCode, which depends on element order. An empty list hashes
            // to 1, so with nothing else set the result is 13 XOR 1 = 12.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (type != null)
                hash ^= type.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (participants != null)
                hash ^= participants.hashCode();
            if (chatName != null)
                hash ^= chatName.hashCode();
            if (messageId != null)
                hash ^= messageId.hashCode();
            if (message != null)
                hash ^= message.hashCode();
            if (groupChatId != null)
                hash ^= groupChatId.hashCode();
            if (participantId != null)
                hash ^= participantId.hashCode();
            if (attachmentUrl != null)
                hash ^= attachmentUrl.hashCode();
            if (attachmentFileName != null)
                hash ^= attachmentFileName.hashCode();
            if (attachmentFileType != null)
                hash ^= attachmentFileType.hashCode();
            if (attachmentSize != null)
                hash ^= attachmentSize.hashCode();
            return hash;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // mergeFrom appends to participants, so merging into an object that already has a list
            // adds the new entries after the old ones.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<SynchronizeClients> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public SynchronizeClients newMessage()
        {
            return new SynchronizeClients();
        }

        public Class<SynchronizeClients> typeClass()
        {
            return SynchronizeClients.class;
        }

        public String messageName()
        {
            return SynchronizeClients.class.getSimpleName();
        }

        public String messageFullName()
        {
            return SynchronizeClients.class.getName();
        }

        public boolean isInitialized(SynchronizeClients message)
        {
            // Returns true unconditionally; no field is required.
            return true;
        }

        public void mergeFrom(Input input, SynchronizeClients message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        message.type = String.valueOf(input.readString());
                        break;

                    case 3:
                        message.chatId = input.readString();
                        break;

                    case 4:
                        // The list is created on the first field 4 entry seen. A message with no
                        // participants therefore reads back with null, not with an empty list.
                        if(message.participants == null)
                            message.participants = new ArrayList<String>();
                        // Each field 4 entry appends one element, and duplicates are kept: entries
                        // "a", "a", "b" give ["a","a","b"].
                        message.participants.add(input.readString());
                        break;

                    case 5:
                        message.chatName = input.readString();
                        break;

                    case 6:
                        message.messageId = input.readString();
                        break;

                    case 7:
                        message.message = input.readString();
                        break;

                    case 8:
                        message.groupChatId = input.readString();
                        break;

                    case 9:
                        message.participantId = input.readString();
                        break;

                    case 10:
                        message.attachmentUrl = input.readString();
                        break;

                    case 11:
                        message.attachmentFileName = input.readString();
                        break;

                    case 12:
                        message.attachmentFileType = input.readString();
                        break;

                    case 13:
                        message.attachmentSize = input.readInt64();
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        public void writeTo(Output output, SynchronizeClients message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.type != null)
                output.writeString(2, message.type, false);

            if(message.chatId != null)
                output.writeString(3, message.chatId, false);

            // A null list writes nothing, and so does an empty list, so both read back as null.
            if(message.participants != null)
            {
                for(String participants : message.participants)
                {
                    // Null elements are skipped, so ["a", null, "b"] reads back as ["a","b"]. The
                    // true argument marks field 4 as repeated.
                    if(participants != null)
                        output.writeString(4, participants, true);
                }
            }


            // The remaining single fields follow in number order 5 to 13, each written only when
            // non-null.
            if(message.chatName != null)
                output.writeString(5, message.chatName, false);

            if(message.messageId != null)
                output.writeString(6, message.messageId, false);

            if(message.message != null)
                output.writeString(7, message.message, false);

            if(message.groupChatId != null)
                output.writeString(8, message.groupChatId, false);

            if(message.participantId != null)
                output.writeString(9, message.participantId, false);

            if(message.attachmentUrl != null)
                output.writeString(10, message.attachmentUrl, false);

            if(message.attachmentFileName != null)
                output.writeString(11, message.attachmentFileName, false);

            if(message.attachmentFileType != null)
                output.writeString(12, message.attachmentFileType, false);

            // attachmentSize is int64 field 13 here, compared with 11 in IncomingChat and 9 in
            // NewMessage.
            if(message.attachmentSize != null)
                output.writeInt64(13, message.attachmentSize, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "type";

                case 3: return "chatId";

                case 4: return "participants";

                case 5: return "chatName";

                case 6: return "messageId";

                case 7: return "message";

                case 8: return "groupChatId";

                case 9: return "participantId";

                case 10: return "attachmentUrl";

                case 11: return "attachmentFileName";

                case 12: return "attachmentFileType";

                case 13: return "attachmentSize";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // For example, "participants" gives 4; an unknown name gives 0.
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("type", 2);
            __fieldMap.put("chatId", 3);
            __fieldMap.put("participants", 4);
            __fieldMap.put("chatName", 5);
            __fieldMap.put("messageId", 6);
            __fieldMap.put("message", 7);
            __fieldMap.put("groupChatId", 8);
            __fieldMap.put("participantId", 9);
            __fieldMap.put("attachmentUrl", 10);
            __fieldMap.put("attachmentFileName", 11);
            __fieldMap.put("attachmentFileType", 12);
            __fieldMap.put("attachmentSize", 13);

        }

        /**
         * String values meant for type, not for eventType.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {

            String CREATE_CHAT = "CREATE_CHAT";

            String LEAVE_CHAT = "LEAVE_CHAT";

            String LEAVE_CHAT_PERMANENTLY = "LEAVE_CHAT_PERMANENTLY";

            String LEAVE_ALL_OPEN_CHATS = "LEAVE_ALL_OPEN_CHATS";

            String SEND_MSG = "SEND_MSG";

            String RESET_UNREAD_MSG_COUNTER = "RESET_UNREAD_MSG_COUNTER";

        }

    }

    /**
     * Payload of IMEvent field 10: an optional eventType and a required Boolean flag.
     */
    public static final class PresenceServiceAvailable implements Externalizable, Message<PresenceServiceAvailable>, Schema<PresenceServiceAvailable>
    {


        public static Schema<PresenceServiceAvailable> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static PresenceServiceAvailable getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the schema. Its flag is null, so it would itself fail
         * writeTo.
         */
        static final PresenceServiceAvailable DEFAULT_INSTANCE = new PresenceServiceAvailable();

        private String eventType;
        /**
         * Field 2, required by both isInitialized and writeTo.
         */
        private Boolean isPresenceServiceAvailable;

        public PresenceServiceAvailable()
        {
            
        }

        /**
         * Sets the flag, the one required field, so the result can be written straight away.
         */
        public PresenceServiceAvailable(
                Boolean isPresenceServiceAvailable)
        {
            this.isPresenceServiceAvailable = isPresenceServiceAvailable;
        }

        // getters and setters

        // eventType

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // isPresenceServiceAvailable

        public Boolean getIsPresenceServiceAvailable()
        {
            return isPresenceServiceAvailable;
        }

        public void setIsPresenceServiceAvailable(Boolean isPresenceServiceAvailable)
        {
            this.isPresenceServiceAvailable = isPresenceServiceAvailable;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof PresenceServiceAvailable))
                return false;
            PresenceServiceAvailable other = (PresenceServiceAvailable) o;
            if (!Objects.equals(eventType, other.eventType))
                return false;
            return Objects.equals(isPresenceServiceAvailable, other.isPresenceServiceAvailable);
        }

        @Override
        public int hashCode()
        {
            // For example, with only the flag set to false, Boolean.FALSE hashes to 1237 and 13
            // XOR 1237 gives 1240.
            int hash = 13;
            if (eventType != null)
                hash ^= eventType.hashCode();
            if (isPresenceServiceAvailable != null)
                hash ^= isPresenceServiceAvailable.hashCode();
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

        public Schema<PresenceServiceAvailable> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public PresenceServiceAvailable newMessage()
        {
            return new PresenceServiceAvailable();
        }

        public Class<PresenceServiceAvailable> typeClass()
        {
            return PresenceServiceAvailable.class;
        }

        public String messageName()
        {
            return PresenceServiceAvailable.class.getSimpleName();
        }

        public String messageFullName()
        {
            return PresenceServiceAvailable.class.getName();
        }

        public boolean isInitialized(PresenceServiceAvailable message)
        {
            // Unlike most payloads here, this one counts as initialized only when the flag is
            // non-null; its value may be true or false.
            return message.isPresenceServiceAvailable != null;
        }

        public void mergeFrom(Input input, PresenceServiceAvailable message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        // Reading field 2 sets the flag, after which isInitialized holds for this
                        // message.
                        message.isPresenceServiceAvailable = input.readBool();
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        public void writeTo(Output output, PresenceServiceAvailable message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);


            // Throws UninitializedMessageException when the flag is null. eventType, if set, has
            // already been passed to the output by then.
            if(message.isPresenceServiceAvailable == null)
                throw new UninitializedMessageException(message);
            // Unboxing is reached only with a non-null flag.
            output.writeBool(2, message.isPresenceServiceAvailable, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";

                case 2: return "isPresenceServiceAvailable";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("isPresenceServiceAvailable", 2);

        }

        
    }

    /**
     * Payload of IMEvent field 11. Unlike the other payloads it has no eventType field, and field
     * 1 is the required messageId.
     */
    public static final class MessageDeleted implements Externalizable, Message<MessageDeleted>, Schema<MessageDeleted>
    {


        public static Schema<MessageDeleted> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static MessageDeleted getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared empty instance used as the schema. Its messageId is null, so it would fail
         * writeTo itself.
         */
        static final MessageDeleted DEFAULT_INSTANCE = new MessageDeleted();

        /**
         * Field 1 and the only required field in this class.
         */
        private String messageId;
        private String from;
        private String participantId;
        private String chatId;
        /**
         * Field 5, encoded as int64; null means it was not sent.
         */
        private Long dateDeleted;

        public MessageDeleted()
        {
            
        }

        /**
         * Sets messageId, which is enough for writeTo to succeed.
         */
        public MessageDeleted(
                String messageId)
        {
            this.messageId = messageId;
        }

        // getters and setters

        // messageId

        public String getMessageId()
        {
            return messageId;
        }

        public void setMessageId(String messageId)
        {
            this.messageId = messageId;
        }

        // from

        public String getFrom()
        {
            return from;
        }

        public void setFrom(String from)
        {
            this.from = from;
        }

        // participantId

        public String getParticipantId()
        {
            return participantId;
        }

        public void setParticipantId(String participantId)
        {
            this.participantId = participantId;
        }

        // chatId

        public String getChatId()
        {
            return chatId;
        }

        public void setChatId(String chatId)
        {
            this.chatId = chatId;
        }

        // dateDeleted

        public Long getDateDeleted()
        {
            return dateDeleted;
        }

        public void setDateDeleted(Long dateDeleted)
        {
            this.dateDeleted = dateDeleted;
        }

        // equality

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof MessageDeleted))
                return false;
            MessageDeleted other = (MessageDeleted) o;
            if (!Objects.equals(messageId, other.messageId))
                return false;
            if (!Objects.equals(from, other.from))
                return false;
            if (!Objects.equals(participantId, other.participantId))
                return false;
            if (!Objects.equals(chatId, other.chatId))
                return false;
            return Objects.equals(dateDeleted, other.dateDeleted);
        }

        @Override
        public int hashCode()
        {
            // Starts at 13 like the other classes. A Long hashes as its low and high 32 bits
            // XORed, so a small non-negative dateDeleted such as 500 contributes exactly 500.
            int hash = 13;
            if (messageId != null)
                hash ^= messageId.hashCode();
            if (from != null)
                hash ^= from.hashCode();
            if (participantId != null)
                hash ^= participantId.hashCode();
            if (chatId != null)
                hash ^= chatId.hashCode();
            if (dateDeleted != null)
                hash ^= dateDeleted.hashCode();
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

        public Schema<MessageDeleted> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public MessageDeleted newMessage()
        {
            return new MessageDeleted();
        }

        public Class<MessageDeleted> typeClass()
        {
            return MessageDeleted.class;
        }

        public String messageName()
        {
            return MessageDeleted.class.getSimpleName();
        }

        public String messageFullName()
        {
            return MessageDeleted.class.getName();
        }

        public boolean isInitialized(MessageDeleted message)
        {
            // Counts as initialized only when messageId is present, matching the check in writeTo.
            return message.messageId != null;
        }

        public void mergeFrom(Input input, MessageDeleted message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        // Field 1 is stored straight from readString, without the String.valueOf
                        // step the other classes use for their first field.
                        message.messageId = input.readString();
                        break;
                    case 2:
                        message.from = input.readString();
                        break;

                    case 3:
                        message.participantId = input.readString();
                        break;

                    case 4:
                        message.chatId = input.readString();
                        break;

                    case 5:
                        message.dateDeleted = input.readInt64();
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }   
            }
        }


        public void writeTo(Output output, MessageDeleted message) throws IOException
        {
            // Checked before anything is written, as in IMEvent, so a failed call leaves no
            // partial MessageDeleted in the output.
            if(message.messageId == null)
                throw new UninitializedMessageException(message);
            output.writeString(1, message.messageId, false);

            if(message.from != null)
                output.writeString(2, message.from, false);

            if(message.participantId != null)
                output.writeString(3, message.participantId, false);

            if(message.chatId != null)
                output.writeString(4, message.chatId, false);

            // The Long is unboxed only after its null check.
            if(message.dateDeleted != null)
                output.writeInt64(5, message.dateDeleted, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "messageId";

                case 2: return "from";

                case 3: return "participantId";

                case 4: return "chatId";

                case 5: return "dateDeleted";

                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // For example, "from" gives 2; an unknown name gives 0.
            Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("messageId", 1);
            __fieldMap.put("from", 2);
            __fieldMap.put("participantId", 3);
            __fieldMap.put("chatId", 4);
            __fieldMap.put("dateDeleted", 5);

        }

        
    }


}
