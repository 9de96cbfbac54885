/*
 * Holds the criteria of a contact search (names, location, company, department, connector ids,
 * phone, user id, mail, IM address, a limit and two Boolean flags) and converts it to and from
 * protostuff wire data. The class is its own Schema: the shared DEFAULT_INSTANCE serves as the
 * schema, and its mergeFrom and writeTo read or write the fields of whatever message is passed in,
 * not its own. Every field starts null, and writeTo skips null fields, so unset criteria never
 * reach the wire. Java serialization goes through the same schema in protostuff's length-delimited
 * graph format.
 */
package net.norrilio.webclient.protobuf.contact.action;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * Both the data object and its own codec, so getSchema, cachedSchema and the readExternal and
 * writeExternal calls all pass an instance of this class as the schema.
 */
public final class SearchFilter
        implements Externalizable, Message<SearchFilter>, Schema<SearchFilter> {

    /**
     * Returns the same shared instance on every call, so a caller that sets a field on it changes
     * the object that also serves as the schema.
     */
    public static SearchFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    /**
     * Built with every field null; the schema methods use only their message argument, so this
     * instance's own fields play no part when it acts as a schema.
     */
    static final SearchFilter DEFAULT_INSTANCE = new SearchFilter();

    /**
     * The schema is this same shared instance, so cachedSchema and getSchema return the same
     * object.
     */
    public static Schema<SearchFilter> getSchema() {
        return DEFAULT_INSTANCE;
    }

    // name
    private java.util.List<String> name;
    // location
    private String location;
    // company
    private String company;
    // department
    private String department;
    // connectorIds
    private java.util.List<String> connectorIds;
    // lastName
    private String lastName;
    // firstName
    private String firstName;
    // userId
    private String userId;
    // phoneNumber
    private String phoneNumber;
    // limit
    private String limit;
    // lookup
    private Boolean lookup;
    // imAddress
    private String imAddress;
    // ldapOnly
    private Boolean ldapOnly;
    // mail
    private String mail;

    // name

    public java.util.List<String>
    getNameList() {
        // Returns the stored list itself, not a copy, and null until a list is set or field 1 is
        // read, so callers must check for null before adding.
        return name;
    }

    /**
     * Keeps the caller's list by reference; later changes the caller makes to that list show up in
     * writeTo, equals and hashCode.
     */
    public void setNameList(java.util.List<String> name) {
        this.name = name;
    }

    // location

    public String
    getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    // company

    public String
    getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    // department

    public String
    getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    // connectorIds

    public java.util.List<String>
    getConnectorIdsList() {
        // Returns the live list or null, like getNameList.
        return connectorIds;
    }

    public void setConnectorIdsList(java.util.List<String> connectorIds) {
        this.connectorIds = connectorIds;
    }

    // lastName

    public String
    getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    // firstName

    public String
    getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    // userId

    public String
    getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // phoneNumber

    public String
    getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    // limit

    public String
    getLimit() {
        // The limit is held and sent as a string (field 6); nothing here checks that it holds a
        // number.
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    // lookup

    public Boolean
    getLookup() {
        // Null means unset and is not written; only a non-null value goes out as field 13.
        return lookup;
    }

    public void setLookup(Boolean lookup) {
        this.lookup = lookup;
    }

    // imAddress

    public String
    getImAddress() {
        return imAddress;
    }

    public void setImAddress(String imAddress) {
        this.imAddress = imAddress;
    }

    // ldapOnly

    public Boolean
    getLdapOnly() {
        // Three states as for lookup: null is left off the wire, and true and false are both
        // written as field 15.
        return ldapOnly;
    }

    public void setLdapOnly(Boolean ldapOnly) {
        this.ldapOnly = ldapOnly;
    }

    // mail

    public String
    getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException {
        // Reads a length prefix and merges the following bytes into this object, so fields already
        // set stay unless the stream carries them, and list fields gain more entries.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes a length prefix followed by the fields, which readExternal reads back as one
        // message.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<SearchFilter> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Gives protostuff a fresh, all-null object to merge data into.
     */
    public SearchFilter newMessage() {
        return new SearchFilter();
    }

    public String messageName() {
        return SearchFilter.class.getSimpleName();
    }

    public String messageFullName() {
        return SearchFilter.class.getName();
    }

    public boolean isInitialized(SearchFilter message) {
        // Returns true in every case, since no field is required and an all-null filter is a valid
        // message.
        return true;
    }

    public void mergeFrom(Input input, SearchFilter message) throws IOException {

        // Reads field numbers one at a time until the input reports 0; each case writes straight
        // into the given message, so the method merges rather than replaces.
        for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch (number) {
                // A field number of 0 marks the end of the message and is the loop's only exit.
                case 0:
                    return;
                case 1:
                    // The list is created at the first name entry; each repeated field 1 appends
                    // one string, so reading names a, b gives [a, b] in wire order.
                    if (message.name == null)
                        message.name = new ArrayList<String>();
                    message.name.add(input.readString());
                    break;
                case 3:
                    // For single fields, a later occurrence of the same number overwrites the
                    // earlier value.
                    message.phoneNumber = input.readString();
                    break;
                case 4:
                    message.userId = input.readString();
                    break;
                case 5:
                    message.imAddress = input.readString();
                    break;
                case 6:
                    message.limit = input.readString();
                    break;
                case 7:
                    message.department = input.readString();
                    break;
                case 8:
                    message.company = input.readString();
                    break;
                case 9:
                    message.firstName = input.readString();
                    break;
                case 10:
                    message.lastName = input.readString();
                    break;
                case 11:
                    message.mail = input.readString();
                    break;
                case 12:
                    message.location = input.readString();
                    break;
                case 13:
                    message.lookup = input.readBool();
                    break;
                case 14:
                    // Built lazily like the name list and appended to once per field 14 entry.
                    if (message.connectorIds == null)
                        message.connectorIds = new ArrayList<String>();
                    message.connectorIds.add(input.readString());
                    break;
                case 15:
                    message.ldapOnly = input.readBool();
                    break;
                default:
                    // Any number without a case, such as 2 or 16, is passed to the input so it can
                    // skip or keep the field; the loop then goes on.
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    /**
     * Writes fields in ascending number order, from 1 through 15, skipping every null field.
     */
    public void writeTo(Output output, SearchFilter message) throws IOException {
        if (message.name != null) {
            for (String _name : message.name) {
                // Null list entries are left out, so a name list [a, null, b] reads back as [a,
                // b].
                if (_name != null)
                    output.writeString(1, _name, true);
            }
        }
        // The false flag marks a single field; the list entries above pass true because field 1
        // repeats.
        if (message.phoneNumber != null)
            output.writeString(3, message.phoneNumber, false);
        if (message.userId != null)
            output.writeString(4, message.userId, false);
        if (message.imAddress != null)
            output.writeString(5, message.imAddress, false);
        if (message.limit != null)
            output.writeString(6, message.limit, false);
        if (message.department != null)
            output.writeString(7, message.department, false);
        if (message.company != null)
            output.writeString(8, message.company, false);
        if (message.firstName != null)
            output.writeString(9, message.firstName, false);
        if (message.lastName != null)
            output.writeString(10, message.lastName, false);
        if (message.mail != null)
            output.writeString(11, message.mail, false);
        if (message.location != null)
            output.writeString(12, message.location, false);
        if (message.lookup != null)
            output.writeBool(13, message.lookup, false);
        // Same rules as the name list: each non-null id goes out as its own field 14, and a null
        // or empty list writes nothing.
        if (message.connectorIds != null) {
            for (String _connectorIds : message.connectorIds) {
                if (_connectorIds != null)
                    output.writeString(14, _connectorIds, true);
            }
        }
        if (message.ldapOnly != null)
            output.writeBool(15, message.ldapOnly, false);
    }

    /**
     * Maps a wire number back to its field name; numbers with no field, such as 2 or 0, give null.
     */
    public String getFieldName(int number) {
        switch (number) {
            case 12: return "location";
            case 8: return "company";
            case 7: return "department";
            case 14: return "connectorIds";
            case 10: return "lastName";
            case 9: return "firstName";
            case 1: return "name";
            case 4: return "userId";
            case 3: return "phoneNumber";
            case 6: return "limit";
            case 13: return "lookup";
            case 5: return "imAddress";
            case 15: return "ldapOnly";
            case 11: return "mail";
            default: return null;
        }
    }

    /**
     * Looks the name up in __fieldMap; an unknown name, or one with different letter case, gives
     * 0, the same value mergeFrom treats as end of message.
     */
    public int getFieldNumber(String name) {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number table for getFieldNumber; it is filled once by the static block below and
     * must match the cases in getFieldName and mergeFrom.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("location", 12);
        __fieldMap.put("company", 8);
        __fieldMap.put("department", 7);
        __fieldMap.put("connectorIds", 14);
        __fieldMap.put("lastName", 10);
        __fieldMap.put("firstName", 9);
        __fieldMap.put("name", 1);
        __fieldMap.put("userId", 4);
        __fieldMap.put("phoneNumber", 3);
        __fieldMap.put("limit", 6);
        __fieldMap.put("lookup", 13);
        __fieldMap.put("imAddress", 5);
        __fieldMap.put("ldapOnly", 15);
        __fieldMap.put("mail", 11);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SearchFilter)) return false;
        SearchFilter that = (SearchFilter) o;
        // Compares all fourteen fields, with null equal only to null; lists use List.equals, so
        // [a, b] and [b, a] differ, and an empty list differs from a null one.
        return (this.location != null ?  this.location.equals(that.location) : that.location == null)
                && (this.company != null ?  this.company.equals(that.company) : that.company == null)
                && (this.department != null ?  this.department.equals(that.department) : that.department == null)
                && (this.connectorIds != null ?  this.connectorIds.equals(that.connectorIds) : that.connectorIds == null)
                && (this.lastName != null ?  this.lastName.equals(that.lastName) : that.lastName == null)
                && (this.firstName != null ?  this.firstName.equals(that.firstName) : that.firstName == null)
                && (this.name != null ?  this.name.equals(that.name) : that.name == null)
                && (this.userId != null ?  this.userId.equals(that.userId) : that.userId == null)
                && (this.phoneNumber != null ?  this.phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null)
                && (this.limit != null ?  this.limit.equals(that.limit) : that.limit == null)
                && (this.lookup != null ?  this.lookup.equals(that.lookup) : that.lookup == null)
                && (this.imAddress != null ?  this.imAddress.equals(that.imAddress) : that.imAddress == null)
                && (this.ldapOnly != null ?  this.ldapOnly.equals(that.ldapOnly) : that.ldapOnly == null)
                && (this.mail != null ?  this.mail.equals(that.mail) : that.mail == null);
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field; an all-null filter hashes to
        // 13, and a filter with only location "a" gives 13 ^ 97 = 108.
        int hashCode = 13;
        if (location != null) hashCode ^= location.hashCode();
        if (company != null) hashCode ^= company.hashCode();
        if (department != null) hashCode ^= department.hashCode();
        if (connectorIds != null) hashCode ^= connectorIds.hashCode();
        if (lastName != null) hashCode ^= lastName.hashCode();
        if (firstName != null) hashCode ^= firstName.hashCode();
        if (name != null) hashCode ^= name.hashCode();
        if (userId != null) hashCode ^= userId.hashCode();
        if (phoneNumber != null) hashCode ^= phoneNumber.hashCode();
        if (limit != null) hashCode ^= limit.hashCode();
        if (lookup != null) hashCode ^= lookup.hashCode();
        if (imAddress != null) hashCode ^= imAddress.hashCode();
        if (ldapOnly != null) hashCode ^= ldapOnly.hashCode();
        if (mail != null) hashCode ^= mail.hashCode();
        return hashCode;
    }

    public Class<SearchFilter> typeClass() {
        // Returns the class that protostuff uses to identify the type this schema handles.
        return SearchFilter.class;
    }
}
