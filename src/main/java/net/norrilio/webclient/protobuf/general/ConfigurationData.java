/*
 * Carries the client configuration as a list of ConfigEntry pairs. The outer class and the nested
 * ConfigEntry each act as their own protostuff Schema through a static DEFAULT_INSTANCE. mergeFrom
 * decodes each field 1 as a nested ConfigEntry built by ConfigEntry's schema, and writeTo encodes
 * the entries back the same way. ConfigEntry's key is required: isInitialized reports false
 * without it, and writeTo refuses to encode such an entry. So every entry must get a key, through
 * the one-argument constructor or setKey, before the outer message is written. The list keeps
 * entries in decoding order, duplicate keys included.
 */
package net.norrilio.webclient.protobuf.general;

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

/**
 * Client configuration sent by the server as repeated key/value entries. No field is
 * required, so an empty message is valid.
 */
public final class ConfigurationData implements Externalizable, Message<ConfigurationData>, Schema<ConfigurationData>
{

    public static Schema<ConfigurationData> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ConfigurationData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final ConfigurationData DEFAULT_INSTANCE = new ConfigurationData();

    /**
     * Null until the first entry arrives or a list is set. The getter returns this very list, so
     * changes made through it alter the message.
     */
    private List<ConfigEntry> configuration;

    public ConfigurationData()
    {
        
    }

    // getters and setters

    // configuration

    public List<ConfigEntry> getConfigurationList()
    {
        return configuration;
    }

    public void setConfigurationList(List<ConfigEntry> configuration)
    {
        this.configuration = configuration;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ConfigurationData))
            return false;
        ConfigurationData other = (ConfigurationData) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (configuration != null && other.configuration != null ? !configuration.equals(other.configuration) : (configuration == null) != (other.configuration == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // List.hashCode of an empty list is 1, so a null list hashes to 13 and an empty one to 13
        // ^ 1 = 12.
        int hash = 13;
        if (configuration != null)
            hash ^= configuration.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Decoding into a non-empty instance appends: two existing entries plus three in the
        // stream leave five.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ConfigurationData> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ConfigurationData newMessage()
    {
        return new ConfigurationData();
    }

    public Class<ConfigurationData> typeClass()
    {
        return ConfigurationData.class;
    }

    public String messageName()
    {
        return ConfigurationData.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ConfigurationData.class.getName();
    }

    public boolean isInitialized(ConfigurationData message)
    {
        return true;
    }

    public void mergeFrom(Input input, ConfigurationData message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Created only on the first entry, so a message without field 1 keeps a null
                    // list.
                    if(message.configuration == null)
                        message.configuration = new ArrayList<ConfigEntry>();
                    // With null as the target, the input creates a new ConfigEntry through the
                    // given schema and fills it. A key that appears twice yields two entries, not
                    // one merged entry.
                    message.configuration.add(input.mergeObject(null, ConfigEntry.getSchema()));
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ConfigurationData message) throws IOException
    {
        if(message.configuration != null)
        {
            for(ConfigEntry configurationItem : message.configuration)
            {
                // Null entries are dropped, while an entry whose key is null makes ConfigEntry's
                // writeTo throw, which ends the whole write.
                if(configurationItem != null)
                    output.writeObject(1, configurationItem, ConfigEntry.getSchema(), true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "configuration";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("configuration", 1);
    }

    /**
     * A key/value pair. The key is required and the value is optional.
     */
    public static final class ConfigEntry implements Externalizable, Message<ConfigEntry>, Schema<ConfigEntry>
    {

        public static Schema<ConfigEntry> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        public static ConfigEntry getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        static final ConfigEntry DEFAULT_INSTANCE = new ConfigEntry();

        private String key;
        private String value;

        public ConfigEntry()
        {
            
        }

        /**
         * Sets only the required key; value stays null until setValue.
         */
        public ConfigEntry(
           String key
        )
        {
            this.key = key;
            
        }

        // getters and setters

        // key

        public String getKey()
        {
            return key;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        // value

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        // equality

        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof ConfigEntry))
                return false;
            ConfigEntry other = (ConfigEntry) obj;
            // Two nulls count as equal, and a null never equals a non-null value.
            if (key != null && other.key != null ? !key.equals(other.key) : (key == null) != (other.key == null))
                return false;
            if (value != null && other.value != null ? !value.equals(other.value) : (value == null) != (other.value == null))
                return false;
            return true;
        }

        public int hashCode()
        {
            // Key "a" (97) with a null value gives 13 ^ 97 = 108. The empty string hashes to 0, so
            // the same key with value "" also gives 108, though equals tells the two apart.
            int hash = 13;
            if (key != null)
                hash ^= key.hashCode();
            if (value != null)
                hash ^= value.hashCode();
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

        public Schema<ConfigEntry> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ConfigEntry newMessage()
        {
            return new ConfigEntry();
        }

        public Class<ConfigEntry> typeClass()
        {
            return ConfigEntry.class;
        }

        public String messageName()
        {
            return ConfigEntry.class.getSimpleName();
        }

        public String messageFullName()
        {
            return ConfigEntry.class.getName();
        }

        public boolean isInitialized(ConfigEntry message)
        {
            // The key is the only required field; value may stay null.
            return message.key != null;
        }

        public void mergeFrom(Input input, ConfigEntry message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        // A later field 1 replaces an earlier key, so the last one in the stream
                        // wins.
                        message.key = input.readString();
                        break;
                    case 2:
                        message.value = input.readString();
                        break;
                    default:
                        // Unknown numbers are skipped by the input and not kept.
                        input.handleUnknownField(number, this);
                }   
            }
        }


        public void writeTo(Output output, ConfigEntry message) throws IOException
        {
            // Checked before anything is written for this entry, so a missing key produces no
            // output for it.
            if(message.key == null)
                throw new UninitializedMessageException(message);
            output.writeString(1, message.key, false);
            if(message.value != null)
                output.writeString(2, message.value, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "key";
                case 2: return "value";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // Returns 0 for an unknown name, a number no field uses and the value mergeFrom treats
            // as the end of a message.
            return number == null ? 0 : number.intValue();
        }

        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("key", 1);
            __fieldMap.put("value", 2);
        }
    }
}
