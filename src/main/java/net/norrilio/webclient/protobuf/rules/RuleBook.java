/*
 * Holds three repeated lists of RuleProfile, RuleCard and RuleCardReference entries under tags 1,
 * 2 and 3. It acts as its own protostuff schema, with DEFAULT_INSTANCE returned by both
 * getDefaultInstance and cachedSchema. mergeFrom reads tags until the end marker and appends each
 * decoded element to its list, creating the list when its first element arrives. writeTo emits the
 * non-null elements of each list in field order. readExternal and writeExternal pass this schema
 * to GraphIOUtil, so Java serialization uses the same length-delimited graph encoding.
 */
package net.norrilio.webclient.protobuf.rules;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RuleBook implements java.io.Externalizable, Message<RuleBook>, Schema<RuleBook>
{

    public static RuleBook getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Shared schema instance whose lists stay null unless set through the setters, because
     * getDefaultInstance exposes this very object. It is created before __fieldMap in static
     * initialization order, which the empty constructor tolerates.
     */
    static final RuleBook DEFAULT_INSTANCE = new RuleBook();
    

    /**
     * All three lists start null and get an ArrayList from mergeFrom on their first element.
     * Getters hand out the stored list, so callers that change it change this RuleBook.
     */
    private List<RuleProfile> profiles;
    private List<RuleCard> ruleCards;
    private List<RuleCardReference> activeRules;
    

    public RuleBook()
    {
        
    }
    

    // getters and setters

    // profiles

    public List<RuleProfile> getProfilesList()
    {
        return profiles;
    }


    public void setProfilesList(List<RuleProfile> profiles)
    {
        this.profiles = profiles;
    }

    // ruleCards

    public List<RuleCard> getRuleCardsList()
    {
        return ruleCards;
    }


    public void setRuleCardsList(List<RuleCard> ruleCards)
    {
        this.ruleCards = ruleCards;
    }

    // activeRules

    public List<RuleCardReference> getActiveRulesList()
    {
        return activeRules;
    }


    public void setActiveRulesList(List<RuleCardReference> activeRules)
    {
        this.activeRules = activeRules;
    }

    // equality

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof RuleBook))
            return false;
        RuleBook other = (RuleBook) obj;
        // A null list differs from an empty list here, and order matters since List.equals
        // compares element by element.
        return Objects.equals(profiles, other.profiles)
            && Objects.equals(ruleCards, other.ruleCards)
            && Objects.equals(activeRules, other.activeRules);
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in each non-null list hash; with only an empty profiles list the
        // result is 13 ^ 1 = 12.
        int hash = 13;
        if(profiles != null)
            hash ^= profiles.hashCode();
        if(ruleCards != null)
            hash ^= ruleCards.hashCode();
        if(activeRules != null)
            hash ^= activeRules.hashCode();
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

    public Schema<RuleBook> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public RuleBook newMessage()
    {
        return new RuleBook();
    }

    public Class<RuleBook> typeClass()
    {
        return RuleBook.class;
    }

    public String messageName()
    {
        return RuleBook.class.getSimpleName();
    }

    public String messageFullName()
    {
        return RuleBook.class.getName();
    }

    public boolean isInitialized(RuleBook message)
    {
        return true;
    }

    public void mergeFrom(Input input, RuleBook message) throws IOException
    {
        // Reading stops only when readFieldNumber returns 0. Merging into a RuleBook that already
        // has lists appends rather than replacing.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    if(message.profiles == null)
                        message.profiles = new ArrayList<RuleProfile>();
                    // mergeObject with null asks the RuleProfile schema to build a new element for
                    // each tag-1 occurrence.
                    message.profiles.add(input.mergeObject(null, RuleProfile.getSchema()));
                    break;

                case 2:
                    if(message.ruleCards == null)
                        message.ruleCards = new ArrayList<RuleCard>();
                    message.ruleCards.add(input.mergeObject(null, RuleCard.getSchema()));
                    break;

                case 3:
                    if(message.activeRules == null)
                        message.activeRules = new ArrayList<RuleCardReference>();
                    message.activeRules.add(input.mergeObject(null, RuleCardReference.getSchema()));
                    break;

                default:
                    // Tags other than 1 to 3 go to handleUnknownField on the input instead of
                    // being stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, RuleBook message) throws IOException
    {
        // Profiles are written before rule cards and active rules. Null elements are skipped, and
        // a null or empty list writes nothing, which reads back as null. true flags each write as
        // repeated.
        if(message.profiles != null)
        {
            for(RuleProfile profiles : message.profiles)
            {
                if(profiles != null)
                    output.writeObject(1, profiles, RuleProfile.getSchema(), true);
            }
        }

        if(message.ruleCards != null)
        {
            for(RuleCard ruleCards : message.ruleCards)
            {
                if(ruleCards != null)
                    output.writeObject(2, ruleCards, RuleCard.getSchema(), true);
            }
        }

        if(message.activeRules != null)
        {
            for(RuleCardReference activeRules : message.activeRules)
            {
                if(activeRules != null)
                    output.writeObject(3, activeRules, RuleCardReference.getSchema(), true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "profiles";
            case 2: return "ruleCards";
            case 3: return "activeRules";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which mergeFrom also uses as the end-of-message number.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("profiles", 1);
        __fieldMap.put("ruleCards", 2);
        __fieldMap.put("activeRules", 3);
    }
    
}
