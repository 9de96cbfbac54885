/*
 * Holds a rule profile and serializes it with protostuff, acting as both the message and its own
 * schema. Fields are numbered 1 to 8, and that numbering is repeated in mergeFrom, writeTo,
 * getFieldName and the name-to-number map, so all four must change together. The shared
 * DEFAULT_INSTANCE is handed out as the schema, and its schema methods work only on the message
 * passed to them. Java serialization goes through the same schema using protostuff's
 * length-delimited graph encoding. Only name is required: isInitialized checks it and writeTo
 * throws without it.
 */
package net.norrilio.webclient.protobuf.rules;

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

public final class RuleProfile implements Externalizable, Message<RuleProfile>, Schema<RuleProfile>
    {

    public static Schema<RuleProfile> getSchema() {
        return DEFAULT_INSTANCE;
    }

    public static RuleProfile getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Both getSchema and cachedSchema return this one instance, so schema calls never read or
     * change the state of the object being serialized.
     */
    static final RuleProfile DEFAULT_INSTANCE = new RuleProfile();

    	
    private String id;
    private String name;
    private Boolean active;
    private Boolean isEACockpitProfile;
    /**
     * Wire field 5, repeated; stays null until a card is read or a list is set.
     */
    private List<RuleCard> ruleCards;

    private String presenceStatus;
    
    private Boolean hidden;
    private Boolean readOnly;
    
    public RuleProfile() {
        
    }
    
    /**
     * Sets the one required field, so a profile built this way can be written at once.
     */
    public RuleProfile(
        String name
    ) {
        this.name = name;
    }
    
    // getters and setters

    // id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // name

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // active
    
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
    
    // isEACockpitProfile

    public Boolean getIsEACockpitProfile() {
        return isEACockpitProfile;
    }

    public void setIsEACockpitProfile(Boolean isEACockpitProfile) {
        this.isEACockpitProfile = isEACockpitProfile;
    }

    // ruleCards

    public List<RuleCard> getRuleCardsList() {
        return ruleCards;
    }
    
    public void setRuleCardsList(List<RuleCard> ruleCards) {
        this.ruleCards = ruleCards;
    }

    // presenceStatus

    public String getPresenceStatus() {
        return presenceStatus;
    }
    
    public void setPresenceStatus(String presenceStatus) {
        this.presenceStatus = presenceStatus;
    }    
    
    // hidden
    
    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    // readOnly
    
    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads into this object rather than a new one, so fields already set stay unless the
        // stream overwrites them, and rule cards read are appended to any existing list.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RuleProfile> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public RuleProfile newMessage()
    {
        return new RuleProfile();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof RuleProfile)) return false;

        RuleProfile it = (RuleProfile) o;
        // Each field is compared with nulls equal to each other; ruleCards uses List.equals, so
        // the same cards in a different order are not equal.
        return (this.id == null ? it.id == null : this.id.equals(it.id)) &&
        		
        		(this.name == null ? it.name == null : this.name.equals(it.name)) &&
        		
        		(this.active == null ? it.active == null : this.active.equals(it.active)) &&
        		
        		(this.isEACockpitProfile == null ? it.isEACockpitProfile == null : this.isEACockpitProfile.equals(it.isEACockpitProfile)) &&
        		
        		(this.ruleCards == null ? it.ruleCards == null : this.ruleCards.equals(it.ruleCards)) &&

        		(this.presenceStatus == null ? it.presenceStatus == null : this.presenceStatus.equals(it.presenceStatus)) &&
        		
        		(this.hidden == null ? it.hidden == null : this.hidden.equals(it.hidden)) &&
        		
        		(this.readOnly == null ? it.readOnly == null : this.readOnly.equals(it.readOnly));
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field, the same fields that equals
        // compares, so equal profiles always hash alike. With only name set to "a", the hash is 13
        // ^ 97 = 108.
        int hash = 13;

        if (this.id != null) {
        	hash ^= this.id.hashCode();
        }
        
        if (this.name != null) {
        	hash ^= this.name.hashCode();
        }

        if (this.active != null) {
        	hash ^= this.active.hashCode();
        }
        
        if (this.isEACockpitProfile != null) {
        	hash ^= this.isEACockpitProfile.hashCode();
        }

        if (this.ruleCards != null) {
        	hash ^= this.ruleCards.hashCode();
        }
        
        if (this.presenceStatus != null) {
        	hash ^= this.presenceStatus.hashCode();
        }

        if (this.hidden != null) {
        	hash ^= this.hidden.hashCode();
        }
        
        if (this.readOnly != null) {
        	hash ^= this.readOnly.hashCode();
        }

        return hash;
    }
    
    public Class<RuleProfile> typeClass() {
        return RuleProfile.class;
    }

    public String messageName() {
        return RuleProfile.class.getSimpleName();
    }

    public String messageFullName() {
        return RuleProfile.class.getName();
    }

    public boolean isInitialized(RuleProfile message) {
        // Matches writeTo, which refuses to write a profile without a name.
        return message.name != null;
    }
    
	public void mergeFrom(Input input, RuleProfile message) throws IOException {
        while (true) {
            // The input returns 0 when the message ends, which is the only exit from the loop.
            int number = input.readFieldNumber(this);
            switch (number) {
            	case 0:
            		return;
                case 1:
                    // Single-valued fields overwrite whatever the message held, so a repeated
                    // number in the stream keeps its last value.
                    message.id = input.readString();
                    break;
                case 2:
                    message.name = input.readString();
                    break;
                case 3:
                	message.active = input.readBool();
                    break;
                case 4:
                	message.isEACockpitProfile = input.readBool();
                    break;
                case 5:
                	// Creates the list lazily so that a message with no cards keeps ruleCards
                	// null, which writeTo and equals treat as distinct from an empty list.
                	if (message.ruleCards == null)
                		message.ruleCards = new ArrayList<>();
                	// Passing null gives mergeObject no existing card to merge into, so each
                	// occurrence of field 5 adds one new card.
                	message.ruleCards.add(input.mergeObject(null, RuleCard.getSchema()));
                    break;
                case 6:
                	message.presenceStatus = input.readString();
                    break;
                case 7:
                	message.hidden = input.readBool();
                    break;
                case 8:
                	message.readOnly = input.readBool();
                    break;
                default:
                    // Numbers outside 1 to 8 are left to the input to skip or reject, and parsing
                    // carries on.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
	public void writeTo(Output output, RuleProfile message) throws IOException {
		// The last argument marks the field as non-repeated; only ruleCards is written with true.
		if (message.id != null)
		    output.writeString(1, message.id, false);

        // This check comes after field 1, so when name is missing the output may already hold the
        // id when the exception is thrown.
        if (message.name == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.name, false);

        if (message.active != null)
        	output.writeBool(3, message.active, false);
        
        if (message.isEACockpitProfile != null)
        	output.writeBool(4, message.isEACockpitProfile, false);
        
        if (message.ruleCards != null) {
            for (RuleCard rulecard : message.ruleCards)
            {
                // Null entries in the list are skipped, so a list of three cards with one null is
                // read back as two.
                if (rulecard != null) {
                    output.writeObject(5, rulecard, RuleCard.getSchema(), true);
                }
            }
        }

        if (message.presenceStatus != null)
        	output.writeString(6, message.presenceStatus, false);

        if (message.hidden != null)
        	output.writeBool(7, message.hidden, false);

        if (message.readOnly != null)
        	output.writeBool(8, message.readOnly, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "id";
            case 2: return "name";
            case 3: return "active";
            case 4: return "isEACockpitProfile";
            case 5: return "ruleCards";
            case 6: return "presenceStatus";
            case 7: return "hidden";
            case 8: return "readOnly";
            // Any number outside 1 to 8 has no name.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        Integer number = __fieldMap.get(name);
        // An unknown name maps to 0, the value mergeFrom treats as the end of a message rather
        // than a field.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    /**
     * The map is filled once when the class loads; DEFAULT_INSTANCE is built earlier, which is
     * fine because construction does not touch the map.
     */
    static
    {
        __fieldMap.put("id", 1);
        __fieldMap.put("name", 2);
        __fieldMap.put("active", 3);
        __fieldMap.put("isEACockpitProfile", 4);
        __fieldMap.put("ruleCards", 5);
        __fieldMap.put("presenceStatus", 6);
        __fieldMap.put("hidden", 7);
        __fieldMap.put("readOnly", 8);
    }
	
}
