/*
 * Carries a list of string key/value entries and converts it to and from protostuff form, with
 * each entry sent as a separate occurrence of field 1. The outer class and the nested ConfigEntry
 * are each their own Schema through a shared DEFAULT_INSTANCE, and their schema methods work on
 * the message argument. On reading, mergeFrom on the outer message decodes each field 1 through
 * ConfigEntry's schema and appends the result. On writing, writeTo walks the list and hands each
 * non-null entry to that same schema. An entry needs a key to be written, while its value is
 * optional.
 */
package net.norrilio.webclient.protobuf.user;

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

public final class ExtendedConfiguration implements Externalizable, Message<ExtendedConfiguration>, Schema<ExtendedConfiguration> {
    static final ExtendedConfiguration DEFAULT_INSTANCE = new ExtendedConfiguration();
    /**
     * Name-to-number lookup behind getFieldNumber; it is filled once in the static block and only
     * read afterwards.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<>();
    private List<ConfigEntry> configEntries;

    static {
        __fieldMap.put("configEntries", 1);
    }

    public ExtendedConfiguration() {
    }

    /**
     * Returns the stored list itself, so changes made through it change this message. It is null
     * until it is set or until a field 1 is read.
     */
    public List<ConfigEntry> getConfigEntriesList() {
        return this.configEntries;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up in this message.
     */
    public void setConfigEntriesList(List<ConfigEntry> configEntries) {
        this.configEntries = configEntries;
    }

    @Override // java.io.Externalizable
    public void readExternal(ObjectInput objectInput) throws IOException {
        // Merges into this instance, so entries read from the stream are appended to any list it
        // already holds.
        GraphIOUtil.mergeDelimitedFrom(objectInput, this, this);
    }

    @Override // java.io.Externalizable
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        GraphIOUtil.writeDelimitedTo(objectOutput, this, this);
    }

    public Schema<ExtendedConfiguration> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    public static Schema<ExtendedConfiguration> getSchema() {
        return DEFAULT_INSTANCE;
    }

    public static ExtendedConfiguration getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public ExtendedConfiguration newMessage() {
        return new ExtendedConfiguration();
    }

    public String messageName() {
        return ExtendedConfiguration.class.getSimpleName();
    }

    public String messageFullName() {
        return ExtendedConfiguration.class.getName();
    }

    public Class<ExtendedConfiguration> typeClass() {
        return ExtendedConfiguration.class;
    }

    /**
     * The list is optional, so every state counts as initialized, a null list included.
     */
    public boolean isInitialized(ExtendedConfiguration message) {
        return true;
    }

    public void mergeFrom(Input input, ExtendedConfiguration message) throws IOException {
        while (true) {
            // A return of 0 marks the end of the message. Any number other than 1 is passed to
            // handleUnknownField.
            int number = input.readFieldNumber(this);
            if (number == 0) {
                return;
            }
            if (number != 1) {
                input.handleUnknownField(number, this);
            } else {
                // The list is created on the first entry read, so a stream with no entries leaves
                // it null.
                if (message.configEntries == null) {
                    message.configEntries = new ArrayList<>();
                }
                // Passing null makes mergeObject build a fresh ConfigEntry for each occurrence.
                // Entries are appended, so merging into a message that already has a list adds to
                // it and keeps duplicates.
                message.configEntries.add(input.mergeObject(null, ConfigEntry.getSchema()));
            }
        }
    }

    public void writeTo(Output output, ExtendedConfiguration message) throws IOException {
        List<ConfigEntry> list = message.configEntries;
        // A null list writes nothing. An empty list also writes nothing, so after a round trip it
        // comes back as null, and equals treats null and empty as different.
        if (list != null) {
            for (ConfigEntry configEntry : list) {
                // Null elements are skipped, so they do not survive a round trip, and the list
                // read back can be shorter than the one written.
                if (configEntry != null) {
                    // The last argument is true because field 1 is repeated, one occurrence per
                    // entry.
                    output.writeObject(1, configEntry, ConfigEntry.getSchema(), true);
                }
            }
        }
    }

    public String getFieldName(int number) {
        if (number != 1) {
            return null;
        }
        return "configEntries";
    }

    /**
     * An unknown name returns 0, a number that no field of this message uses.
     */
    public int getFieldNumber(String name) {
        Integer number = __fieldMap.get(name);
        if (number != null) {
            return number.intValue();
        }
        return 0;
    }

    @Override // java.lang.Object
    public int hashCode() {
        List<ConfigEntry> list = this.configEntries;
        // Gives 13 for a null list and 13 XOR the list's hash otherwise. The list hash depends on
        // element order and on each ConfigEntry's hashCode.
        return list != null ? 13 ^ list.hashCode() : 13;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof ExtendedConfiguration)) {
            return false;
        }
        ExtendedConfiguration rhs = (ExtendedConfiguration) obj;
        List<ConfigEntry> list = this.configEntries;
        // A null list equals only another null list. Otherwise List.equals compares the entries
        // pairwise and in order, using ConfigEntry.equals.
        if (list == null || rhs.configEntries == null) {
            if ((list == null) != (rhs.configEntries == null)) {
                return false;
            }
            return true;
        } else if (list.equals(rhs.configEntries)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One key/value pair. writeTo throws without a key, and a null value is simply left out of the
     * output.
     */
    public static final class ConfigEntry implements Externalizable, Message<ConfigEntry>, Schema<ConfigEntry> {
        static final ConfigEntry DEFAULT_INSTANCE = new ConfigEntry();
        private static final HashMap<String, Integer> __fieldMap = new HashMap<>();
        private String key;
        private String value;

        static {
            __fieldMap.put("key", 1);
            __fieldMap.put("value", 2);
        }

        public ConfigEntry() {
        }

        /**
         * Sets only the key, which is enough for writeTo to succeed; the value stays null.
         */
        public ConfigEntry(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override // java.io.Externalizable
        public void readExternal(ObjectInput objectInput) throws IOException {
            GraphIOUtil.mergeDelimitedFrom(objectInput, this, this);
        }

        @Override // java.io.Externalizable
        public void writeExternal(ObjectOutput objectOutput) throws IOException {
            GraphIOUtil.writeDelimitedTo(objectOutput, this, this);
        }

        public Schema<ConfigEntry> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ConfigEntry> getSchema() {
            return DEFAULT_INSTANCE;
        }

        public static ConfigEntry getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public ConfigEntry newMessage() {
            return new ConfigEntry();
        }

        public String messageName() {
            return ConfigEntry.class.getSimpleName();
        }

        public String messageFullName() {
            return ConfigEntry.class.getName();
        }

        public Class<ConfigEntry> typeClass() {
            return ConfigEntry.class;
        }

        /**
         * Only the key is required.
         */
        public boolean isInitialized(ConfigEntry message) {
            return message.key != null;
        }

        public void mergeFrom(Input input, ConfigEntry message) throws IOException {
            while (true) {
                // A return of 0 ends the entry. Any number other than 1 or 2 goes to
                // handleUnknownField.
                int number = input.readFieldNumber(this);
                if (number == 0) {
                    return;
                }
                if (number == 1) {
                    // A repeated field 1 or 2 overwrites the earlier string, so the last one read
                    // wins.
                    message.key = input.readString();
                } else if (number != 2) {
                    input.handleUnknownField(number, this);
                } else {
                    message.value = input.readString();
                }
            }
        }

        public void writeTo(Output output, ConfigEntry message) throws IOException {
            if (message.key == null) {
                // Nothing of this entry is written. When ExtendedConfiguration.writeTo is the
                // caller, however, any entries before this one are already in the output.
                throw new UninitializedMessageException(message);
            }
            output.writeString(1, message.key, false);
            String str = message.value;
            // A null value is left out of the output, so it reads back as null.
            if (str != null) {
                output.writeString(2, str, false);
            }
        }

        public String getFieldName(int number) {
            if (number == 1) {
                return "key";
            }
            if (number != 2) {
                return null;
            }
            return "value";
        }

        public int getFieldNumber(String name) {
            Integer number = __fieldMap.get(name);
            if (number != null) {
                return number.intValue();
            }
            return 0;
        }

        @Override // java.lang.Object
        public int hashCode() {
            // Example: key "a" has hash 97, so the result becomes 13 ^ 97 = 108. A null value
            // leaves it at 108, while value "b" (hash 98) gives 108 ^ 98 = 14.
            String str = this.key;
            int result = 13;
            if (str != null) {
                result = 13 ^ str.hashCode();
            }
            String str2 = this.value;
            if (str2 != null) {
                return result ^ str2.hashCode();
            }
            return result;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null || !(obj instanceof ConfigEntry)) {
                return false;
            }
            ConfigEntry rhs = (ConfigEntry) obj;
            String str = this.key;
            // Two null keys count as equal, and a null key never equals a set one. The value is
            // then checked the same way, and that check decides the result.
            if (str == null || rhs.key == null) {
                if ((str == null) != (rhs.key == null)) {
                    return false;
                }
            } else if (!str.equals(rhs.key)) {
                return false;
            }
            String str2 = this.value;
            if (str2 == null || rhs.value == null) {
                if ((str2 == null) != (rhs.value == null)) {
                    return false;
                }
                return true;
            } else if (str2.equals(rhs.value)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
