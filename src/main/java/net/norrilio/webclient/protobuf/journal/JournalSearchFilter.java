/*
 * Describes a journal search request as a protostuff message that is its own schema: a required
 * type string plus optional offset, maxResults, sortByCreatedTime and modRec values. getSchema and
 * cachedSchema both hand out the shared DEFAULT_INSTANCE. Its writeTo and mergeFrom act on the
 * message argument, so one instance serves all filters. writeTo throws when type is null, matching
 * isInitialized, and writes only the non-null optional fields. mergeFrom fills fields by wire
 * number until the end marker 0, and Java serialization reuses the same schema through a
 * length-delimited graph stream.
 */
package net.norrilio.webclient.protobuf.journal;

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
import java.util.HashMap;

public final class JournalSearchFilter implements Externalizable, Message<JournalSearchFilter>, Schema<JournalSearchFilter>
{
    /**
     * Shared schema instance; it is built by the no-argument constructor, so its own fields stay
     * null.
     */
    static final JournalSearchFilter DEFAULT_INSTANCE = new JournalSearchFilter();
    /**
     * Maps field names to wire numbers for getFieldNumber; the entries must match the numbers used
     * in getFieldName, mergeFrom and writeTo.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static
    {
        __fieldMap.put("type", 1);
        __fieldMap.put("offset", 2);
        __fieldMap.put("maxResults", 3);
        __fieldMap.put("sortByCreatedTime", 4);
        __fieldMap.put("modRec", 5);
    }

    public static JournalSearchFilter getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<JournalSearchFilter> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    private String type;
    private Integer offset;
    private Integer maxResults;
    private String sortByCreatedTime;
    private Integer modRec;

    public JournalSearchFilter()
    {
    }

    public JournalSearchFilter(String type)
    {
        this.type = type;
    }

    @Override
    public Schema<JournalSearchFilter> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        else if (o == null || !(o instanceof JournalSearchFilter))
            return false;

        final JournalSearchFilter last = (JournalSearchFilter) o;
        String thisType = this.type;
        String otherType = last.type;
        // Fields compare null-safely: both null counts as equal, exactly one null as unequal, and
        // otherwise equals decides. For instance, an offset of null against 0 is unequal, because
        // an absent Integer differs from a zero one.
        if (!(thisType == null || otherType == null
                ? !(thisType == null ^ otherType == null)
                : thisType.equals(otherType)))
        {
            return false;
        }
        Integer thisOffset = this.offset;
        Integer otherOffset = last.offset;
        if (!(thisOffset == null || otherOffset == null
                ? !(thisOffset == null ^ otherOffset == null)
                : thisOffset.equals(otherOffset)))
        {
            return false;
        }
        Integer thisMaxResults = this.maxResults;
        Integer otherMaxResults = last.maxResults;
        if (!(thisMaxResults == null || otherMaxResults == null
                ? !(thisMaxResults == null ^ otherMaxResults == null)
                : thisMaxResults.equals(otherMaxResults)))
        {
            return false;
        }
        String thisSortByCreatedTime = this.sortByCreatedTime;
        String otherSortByCreatedTime = last.sortByCreatedTime;
        if (!(thisSortByCreatedTime == null || otherSortByCreatedTime == null
                ? !(thisSortByCreatedTime == null ^ otherSortByCreatedTime == null)
                : thisSortByCreatedTime.equals(otherSortByCreatedTime)))
        {
            return false;
        }

        Integer thisModRec = this.modRec;
        Integer otherModRec = last.modRec;
        // modRec is the last field, so its comparison decides the result directly once every
        // earlier field has matched.
        return thisModRec == null || otherModRec == null
                ? !(thisModRec == null ^ otherModRec == null)
                : thisModRec.equals(otherModRec);
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a delimited, graph-encoded filter from the stream into this instance; fields not
        // present in the stream keep their prior values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public String getFieldName(int number)
    {
        switch (number)
        {
            case 1:
                return "type";
            case 2:
                return "offset";
            case 3:
                return "maxResults";
            case 4:
                return "sortByCreatedTime";
            case 5:
                return "modRec";
            default:
                // Unknown numbers map to null, the counterpart of getFieldNumber returning 0.
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for unknown names; 0 is the end marker in mergeFrom and never a field number.
        return number == null ? 0 : number;
    }

    // getters and setters

    // maxResults

    public Integer getMaxResults()
    {
        // null when unset, in which case writeTo omits field 3.
        return maxResults;
    }

    // modRec

    public Integer getModRec()
    {
        return modRec;
    }

    // offset

    public Integer getOffset()
    {
        return offset;
    }

    // sortByCreatedTime

    public String getSortByCreatedTime()
    {
        return sortByCreatedTime == null ? null : sortByCreatedTime;
    }

    // type

    public String getType()
    {
        return type;
    }

    @Override
    public int hashCode()
    {
        // Computes an XOR of the field hashes from a seed of 13, with null fields counting 0.
        // Because XOR ignores order and cancels equal values, type and sortByCreatedTime holding
        // the same string cancel each other out. Such collisions are permitted, and equal filters
        // still hash equally.
        int hash = 13;
        hash ^= (this.type != null ? this.type.hashCode() : 0);
        hash ^= (this.offset != null ? this.offset.hashCode() : 0);
        hash ^= (this.maxResults != null ? this.maxResults.hashCode() : 0);
        hash ^= (this.sortByCreatedTime != null ? this.sortByCreatedTime.hashCode() : 0);
        hash ^= (this.modRec != null ? this.modRec.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean isInitialized(JournalSearchFilter message)
    {
        // Only type is required, so a filter with just type set can be written.
        return message.type != null;
    }

    @Override
    public String messageFullName()
    {
        return JournalSearchFilter.class.getName();
    }

    @Override
    public String messageName()
    {
        return JournalSearchFilter.class.getSimpleName();
    }

    @Override
    public JournalSearchFilter newMessage()
    {
        return new JournalSearchFilter();
    }

    public void setMaxResults(Integer integer)
    {
        this.maxResults = integer;
    }

    public void setModRec(Integer maxModRec)
    {
        // Stores the value as given, null included; a null value means writeTo skips field 5.
        this.modRec = maxModRec;
    }

    public void setOffset(Integer offset)
    {
        this.offset = offset;
    }

    public void setSortByCreatedTime(String sortByCreatedTime)
    {
        this.sortByCreatedTime = sortByCreatedTime;
    }

    public void setType(String string)
    {
        this.type = string;
    }

    @Override
    public Class<JournalSearchFilter> typeClass()
    {
        return JournalSearchFilter.class;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    @Override
    public void mergeFrom(Input input, JournalSearchFilter message) throws IOException
    {
        // The loop ends only when readFieldNumber returns 0; a field seen twice keeps the last
        // value read.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch (number)
            {
                case 0:
                    return;
                case 1:
                    message.type = String.valueOf(input.readString());
                    break;
                case 2:
                    // The int read from the wire is boxed, so a field present on the wire is
                    // non-null after merging, even when its value is 0.
                    message.offset = input.readInt32();
                    break;
                case 3:
                    message.maxResults = input.readInt32();
                    break;
                case 4:
                    message.sortByCreatedTime = String.valueOf(input.readString());
                    break;
                case 5:
                    message.modRec = input.readInt32();
                    break;
                default:
                    // Unrecognised numbers are handed back to the input to be skipped, keeping the
                    // remaining fields readable.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, JournalSearchFilter message) throws IOException
    {
        if (message.type == null)
            throw new UninitializedMessageException(message);
        // type goes out first as field 1; the false flag marks a single, non-repeated value.
        output.writeString(1, message.type, false);

        // Each optional Integer is written only when set, so null and a zero value stay
        // distinguishable on the wire.
        if (message.offset != null)
            output.writeInt32(2, message.offset, false);

        if (message.maxResults != null)
            output.writeInt32(3, message.maxResults, false);

        if (message.sortByCreatedTime != null)
            output.writeString(4, message.sortByCreatedTime, false);

        if (message.modRec != null)
            output.writeInt32(5, message.modRec, false);
    }
}
