/*
 * Holds one rule card as fourteen optional, nullable fields covering identity, activation,
 * date/time and presence conditions, people lists, call and presence actions, priority and
 * visibility. The class is its own protostuff Schema, so one shared DEFAULT_INSTANCE reads and
 * writes every RuleCard. mergeFrom and writeTo map the fields to wire numbers 1 through 14, and
 * nested values go through their own classes' schemas. getFieldName and __fieldMap translate
 * between names and those numbers. readExternal and writeExternal route Java serialization through
 * GraphIOUtil with the same schema, so both paths share one delimited encoding.
 */
package net.norrilio.webclient.protobuf.rules;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Implementing Message and Schema on the same class lets getSchema, getDefaultInstance and
 * cachedSchema all return DEFAULT_INSTANCE; the schema methods read and write only the message
 * passed to them.
 */
public final class RuleCard
implements Externalizable, Message<RuleCard>, Schema<RuleCard>
{

    public static Schema<RuleCard> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static RuleCard getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every caller of getSchema, getDefaultInstance and cachedSchema gets this same object, so
     * calling setters on it would change the value all of them see.
     */
    static final RuleCard DEFAULT_INSTANCE = new RuleCard();

    

    /**
     * Boxed types let null mean "not set": writeTo skips null fields, and mergeFrom leaves any
     * field absent from the input at its current value.
     */
    private String id;
    private String name;
    private Boolean active;
    private Long reactivationTimeMillis;
    private DateTimeCondition dateTimeCondition;
    private Boolean deactivatesOtherRuleCards;
    private CallAction callAction;
    private PresenceAction presenceAction;
    /**
     * Both people-list fields, exceptions (9) and whiteList (12), use the PeopleListCondition
     * schema; exceptionsCallAction (10) uses the same CallAction schema as callAction (7).
     */
    private PeopleListCondition exceptions;
    private CallAction exceptionsCallAction;
    private PresenceCondition presenceCondition;
    private PeopleListCondition whiteList;
    private Integer prio;
    private Boolean hidden;

    public RuleCard()
    {
        
    }

    // getters and setters

    // id

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    // name

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    // active

    public Boolean getActive()
    {
        return active;
    }

    public void setActive(Boolean active)
    {
        this.active = active;
    }

    // reactivationTimeMillis

    public Long getReactivationTimeMillis()
    {
        return reactivationTimeMillis;
    }

    public void setReactivationTimeMillis(Long reactivationTimeMillis)
    {
        this.reactivationTimeMillis = reactivationTimeMillis;
    }

    // dateTimeCondition

    public DateTimeCondition getDateTimeCondition()
    {
        return dateTimeCondition;
    }

    public void setDateTimeCondition(DateTimeCondition dateTimeCondition)
    {
        this.dateTimeCondition = dateTimeCondition;
    }

    // deactivatesOtherRuleCards

    public Boolean getDeactivatesOtherRuleCards()
    {
        return deactivatesOtherRuleCards;
    }

    public void setDeactivatesOtherRuleCards(Boolean deactivatesOtherRuleCards)
    {
        this.deactivatesOtherRuleCards = deactivatesOtherRuleCards;
    }

    // callAction

    public CallAction getCallAction()
    {
        return callAction;
    }

    public void setCallAction(CallAction callAction)
    {
        this.callAction = callAction;
    }

    // presenceAction

    public PresenceAction getPresenceAction()
    {
        return presenceAction;
    }

    public void setPresenceAction(PresenceAction presenceAction)
    {
        this.presenceAction = presenceAction;
    }

    // exceptions

    public PeopleListCondition getExceptions()
    {
        return exceptions;
    }

    public void setExceptions(PeopleListCondition exceptions)
    {
        this.exceptions = exceptions;
    }

    // exceptionsCallAction

    public CallAction getExceptionsCallAction()
    {
        return exceptionsCallAction;
    }

    public void setExceptionsCallAction(CallAction exceptionsCallAction)
    {
        this.exceptionsCallAction = exceptionsCallAction;
    }

    // presenceCondition

    public PresenceCondition getPresenceCondition()
    {
        return presenceCondition;
    }

    public void setPresenceCondition(PresenceCondition presenceCondition)
    {
        this.presenceCondition = presenceCondition;
    }

    // whiteList

    public PeopleListCondition getWhiteList()
    {
        return whiteList;
    }

    public void setWhiteList(PeopleListCondition whiteList)
    {
        this.whiteList = whiteList;
    }

    // prio

    public Integer getPrio()
    {
        return prio;
    }

    public void setPrio(Integer prio)
    {
        this.prio = prio;
    }

    // hidden

    public Boolean getHidden()
    {
        return hidden;
    }

    public void setHidden(Boolean hidden)
    {
        this.hidden = hidden;
    }

    // equality

    public boolean equals(Object obj)
    {
        // Compares all fourteen fields with Objects.equals, so two nulls are equal; nested
        // conditions and actions rely on their own equals.
        if(this == obj)
            return true;
        // The instanceof test also returns false for a null argument.
        if(!(obj instanceof RuleCard))
            return false;
        RuleCard other = (RuleCard)obj;
        return Objects.equals(id, other.id)
            && Objects.equals(name, other.name)
            && Objects.equals(active, other.active)
            && Objects.equals(reactivationTimeMillis, other.reactivationTimeMillis)
            && Objects.equals(dateTimeCondition, other.dateTimeCondition)
            && Objects.equals(deactivatesOtherRuleCards, other.deactivatesOtherRuleCards)
            && Objects.equals(callAction, other.callAction)
            && Objects.equals(presenceAction, other.presenceAction)
            && Objects.equals(exceptions, other.exceptions)
            && Objects.equals(exceptionsCallAction, other.exceptionsCallAction)
            && Objects.equals(presenceCondition, other.presenceCondition)
            && Objects.equals(whiteList, other.whiteList)
            && Objects.equals(prio, other.prio)
            && Objects.equals(hidden, other.hidden);
    }

    /**
     * Equal field values give equal hashes, which keeps this consistent with equals. With only id
     * "a" set (hash 97), the result is 13 ^ 97 = 108. Two fields with the same hash cancel each
     * other under xor.
     */
    public int hashCode()
    {
        // xor of the hashes of all non-null fields, seeded with 13
        int hash = 13;
        if(id != null)
            hash ^= id.hashCode();
        if(name != null)
            hash ^= name.hashCode();
        if(active != null)
            hash ^= active.hashCode();
        if(reactivationTimeMillis != null)
            hash ^= reactivationTimeMillis.hashCode();
        if(dateTimeCondition != null)
            hash ^= dateTimeCondition.hashCode();
        if(deactivatesOtherRuleCards != null)
            hash ^= deactivatesOtherRuleCards.hashCode();
        if(callAction != null)
            hash ^= callAction.hashCode();
        if(presenceAction != null)
            hash ^= presenceAction.hashCode();
        if(exceptions != null)
            hash ^= exceptions.hashCode();
        if(exceptionsCallAction != null)
            hash ^= exceptionsCallAction.hashCode();
        if(presenceCondition != null)
            hash ^= presenceCondition.hashCode();
        if(whiteList != null)
            hash ^= whiteList.hashCode();
        if(prio != null)
            hash ^= prio.hashCode();
        if(hidden != null)
            hash ^= hidden.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this instance, so fields missing from the stream keep their current values;
        // the stream must carry the length-delimited form that writeExternal produces.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes the length prefix, then the same field encoding as writeTo.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RuleCard> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public RuleCard newMessage()
    {
        // Gives the library a fresh empty instance to fill when it needs a new RuleCard.
        return new RuleCard();
    }

    public Class<RuleCard> typeClass()
    {
        return RuleCard.class;
    }

    public String messageName()
    {
        return RuleCard.class.getSimpleName();
    }

    public String messageFullName()
    {
        return RuleCard.class.getName();
    }

    public boolean isInitialized(RuleCard message)
    {
        // No field is required here, so any instance, even an empty one, may be written.
        return true;
    }

    public void mergeFrom(Input input, RuleCard message) throws IOException
    {
        // Reads field numbers until readFieldNumber returns 0, which marks the end of the message;
        // each case stores one field and then reads the next number.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.id = input.readString();
                    break;
                case 2:
                    message.name = input.readString();
                    break;
                case 3:
                    message.active = input.readBool();
                    break;
                case 4:
                    // Field 4 is read as int64 and boxed into the Long field.
                    message.reactivationTimeMillis = input.readInt64();
                    break;
                case 5:
                    // Passes the current nested value to mergeObject, so a dateTimeCondition that
                    // is already set is merged into rather than replaced; if the field is null,
                    // the schema supplies a new instance.
                    message.dateTimeCondition = input.mergeObject(message.dateTimeCondition, DateTimeCondition.getSchema());
                    break;
                case 6:
                    message.deactivatesOtherRuleCards = input.readBool();
                    break;
                case 7:
                    message.callAction = input.mergeObject(message.callAction, CallAction.getSchema());
                    break;
                case 8:
                    message.presenceAction = input.mergeObject(message.presenceAction, PresenceAction.getSchema());
                    break;
                case 9:
                    message.exceptions = input.mergeObject(message.exceptions, PeopleListCondition.getSchema());
                    break;
                case 10:
                    message.exceptionsCallAction = input.mergeObject(message.exceptionsCallAction, CallAction.getSchema());
                    break;
                case 11:
                    message.presenceCondition = input.mergeObject(message.presenceCondition, PresenceCondition.getSchema());
                    break;
                case 12:
                    message.whiteList = input.mergeObject(message.whiteList, PeopleListCondition.getSchema());
                    break;
                case 13:
                    message.prio = input.readInt32();
                    break;
                case 14:
                    message.hidden = input.readBool();
                    break;
                default:
                    // Numbers outside 1 to 14 are passed back to the input with this schema rather
                    // than stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, RuleCard message) throws IOException
    {
        // Each field is written only when non-null; false marks the value as not part of a
        // repeated field.
        if(message.id != null)
            output.writeString(1, message.id, false);

        if(message.name != null)
            output.writeString(2, message.name, false);

        if(message.active != null)
            output.writeBool(3, message.active, false);

        if(message.reactivationTimeMillis != null)
            output.writeInt64(4, message.reactivationTimeMillis, false);

        // Nested objects are written with their own class's schema under the field number that
        // mergeFrom expects for that type.
        if(message.dateTimeCondition != null)
            output.writeObject(5, message.dateTimeCondition, DateTimeCondition.getSchema(), false);

        if(message.deactivatesOtherRuleCards != null)
            output.writeBool(6, message.deactivatesOtherRuleCards, false);

        if(message.callAction != null)
            output.writeObject(7, message.callAction, CallAction.getSchema(), false);

        if(message.presenceAction != null)
            output.writeObject(8, message.presenceAction, PresenceAction.getSchema(), false);

        if(message.exceptions != null)
            output.writeObject(9, message.exceptions, PeopleListCondition.getSchema(), false);

        if(message.exceptionsCallAction != null)
            output.writeObject(10, message.exceptionsCallAction, CallAction.getSchema(), false);

        if(message.presenceCondition != null)
            output.writeObject(11, message.presenceCondition, PresenceCondition.getSchema(), false);

        if(message.whiteList != null)
            output.writeObject(12, message.whiteList, PeopleListCondition.getSchema(), false);

        if(message.prio != null)
            output.writeInt32(13, message.prio, false);

        if(message.hidden != null)
            output.writeBool(14, message.hidden, false);
    }

    /**
     * Inverse of __fieldMap; any number outside 1 to 14 gives null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "id";
            case 2: return "name";
            case 3: return "active";
            case 4: return "reactivationTimeMillis";
            case 5: return "dateTimeCondition";
            case 6: return "deactivatesOtherRuleCards";
            case 7: return "callAction";
            case 8: return "presenceAction";
            case 9: return "exceptions";
            case 10: return "exceptionsCallAction";
            case 11: return "presenceCondition";
            case 12: return "whiteList";
            case 13: return "prio";
            case 14: return "hidden";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, which is not a field number here and matches the end marker in
        // mergeFrom.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once in the static block; names and numbers must stay in step with getFieldName,
     * mergeFrom and writeTo, or lookups by name and by number will disagree.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("id", 1);
        __fieldMap.put("name", 2);
        __fieldMap.put("active", 3);
        __fieldMap.put("reactivationTimeMillis", 4);
        __fieldMap.put("dateTimeCondition", 5);
        __fieldMap.put("deactivatesOtherRuleCards", 6);
        __fieldMap.put("callAction", 7);
        __fieldMap.put("presenceAction", 8);
        __fieldMap.put("exceptions", 9);
        __fieldMap.put("exceptionsCallAction", 10);
        __fieldMap.put("presenceCondition", 11);
        __fieldMap.put("whiteList", 12);
        __fieldMap.put("prio", 13);
        __fieldMap.put("hidden", 14);
    }


}
