/*
 * Holds a user's profile and settings as a protostuff message that is also its own schema, so one
 * class carries both the data and the rules for turning it into field-numbered wire data and back.
 * Each of the 32 fields has a fixed number that must agree across the name map, getFieldName, the
 * switch in mergeFrom and the write sequence in writeTo. Reading loops over incoming field numbers
 * and overwrites, merges into or appends to the target message. Writing emits every non-null field
 * in ascending number order and refuses a message whose userId is null. Java serialization goes
 * through the same schema via the Externalizable methods, and equals and hashCode cover all
 * fields, with null counted as a value.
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norrilio.webclient.protobuf.contact.PresenceState;

/**
 * Implementing Message and Schema together lets the shared default instance answer cachedSchema
 * and getSchema. The schema methods read and write only the message passed to them, never the
 * fields of the instance acting as schema, so one object can fill both roles.
 */
public final class User implements Externalizable, Message<User>, Schema<User> {

    /**
     * Groups the capability strings as constants. With SOURCE retention the compiler drops the
     * annotation itself, so reflection can't find it at run time, while the String constants stay
     * usable as ordinary compile-time constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Capabilities {
        String CHANGE_PASSWORD = "CHANGE_PASSWORD";
        String LOGOUT = "LOGOUT";
    }

    /**
     * Serves both as the empty message returned by getDefaultInstance and as the schema for every
     * User. It is an ordinary mutable User, so calling a setter on it changes what every later
     * caller of getDefaultInstance sees. It is created before the static block fills __fieldMap,
     * which causes no problem because the constructor never reads the map.
     */
    static final User DEFAULT_INSTANCE = new User();

    /**
     * Maps each field name to its wire number for getFieldNumber. Every entry must match the
     * number used in getFieldName, mergeFrom and writeTo; otherwise lookups by name and the actual
     * wire format disagree.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<>();

    static {
        // Numbers run from 1 to 32 without gaps, one per field, mirroring the cases of
        // getFieldName in the reverse direction.
        __fieldMap.put("userId", 1);
        __fieldMap.put("lastname", 2);
        __fieldMap.put("firstname", 3);
        __fieldMap.put("contactId", 4);
        __fieldMap.put("displayName", 5);
        __fieldMap.put("mailAddress", 6);
        __fieldMap.put("homeEmail", 7);
        __fieldMap.put("imAddress", 8);
        __fieldMap.put("businessphone", 9);
        __fieldMap.put("homephone", 10);
        __fieldMap.put("mobilephone", 11);
        __fieldMap.put("fax", 12);
        __fieldMap.put("comment", 13);
        __fieldMap.put("company", 14);
        __fieldMap.put("department", 15);
        __fieldMap.put("location", 16);
        __fieldMap.put("url", 17);
        __fieldMap.put("building", 18);
        __fieldMap.put("state", 19);
        __fieldMap.put("prefDeviceSettings", 20);
        __fieldMap.put("hasVoiceMail", 21);
        __fieldMap.put("profiles", 22);
        __fieldMap.put("forwardingActivated", 23);
        __fieldMap.put("webConfAvailable", 24);
        __fieldMap.put("extendedConfig", 25);
        __fieldMap.put("capabilities", 26);
        __fieldMap.put("voiceMailNumber", 27);
        __fieldMap.put("calloutAllowed", 28);
        __fieldMap.put("chatHistoryMaxRetrievableDays", 29);
        __fieldMap.put("pushNotificationsEnabled", 30);
        __fieldMap.put("passwordExpirationDate", 31);
        __fieldMap.put("windowsAuthenticationExternalId", 32);
    }

    /**
     * Leaves every field null, lists included. newMessage relies on it, and Java's Externalizable
     * mechanism needs a public no-argument constructor to create the object before readExternal
     * fills it.
     */
    public User() {

    }

    /**
     * Sets only userId, the one field that isInitialized and writeTo demand, so a message built
     * this way can be written straight away.
     */
    public User(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the shared instance itself, not a copy, so callers must treat it as read-only.
     */
    public static User getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The schema and the default instance are the same object, because the class is its own
     * schema.
     */
    public static Schema<User> getSchema() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every instance returns the one shared schema, whatever its own field values are.
     */
    @Override
    public Schema<User> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Rejects null and any object that is not a User. Because User is final, no subclass can
        // make this test asymmetric.
        if (obj == null || !(obj instanceof User)) {
            return false;
        }

        final User that = (User) obj;

        // A field counts as equal when both sides are null, or when both are non-null and their
        // equals agrees. One null and one set value gives false. Lists compare by content and
        // order, so profiles [a, b] differs from [b, a], and an empty list differs from null.
        return ((this.userId == null || that.userId == null)
                ? (this.userId == null && that.userId == null)
                : this.userId.equals(that.userId)) &&
                ((this.lastname == null || that.lastname == null)
                        ? (this.lastname == null && that.lastname == null)
                        : this.lastname.equals(that.lastname)) &&
                ((this.firstname == null || that.firstname == null)
                        ? (this.firstname == null && that.firstname == null)
                        : this.firstname.equals(that.firstname)) &&
                ((this.contactId == null || that.contactId == null)
                        ? (this.contactId == null && that.contactId == null)
                        : this.contactId.equals(that.contactId)) &&
                ((this.displayName == null || that.displayName == null)
                        ? (this.displayName == null && that.displayName == null)
                        : this.displayName.equals(that.displayName)) &&
                ((this.mailAddress == null || that.mailAddress == null)
                        ? (this.mailAddress == null && that.mailAddress == null)
                        : this.mailAddress.equals(that.mailAddress)) &&
                ((this.homeEmail == null || that.homeEmail == null)
                        ? (this.homeEmail == null && that.homeEmail == null)
                        : this.homeEmail.equals(that.homeEmail)) &&
                ((this.imAddress == null || that.imAddress == null)
                        ? (this.imAddress == null && that.imAddress == null)
                        : this.imAddress.equals(that.imAddress)) &&
                ((this.businessphone == null || that.businessphone == null)
                        ? (this.businessphone == null && that.businessphone == null)
                        : this.businessphone.equals(that.businessphone)) &&
                ((this.homephone == null || that.homephone == null)
                        ? (this.homephone == null && that.homephone == null)
                        : this.homephone.equals(that.homephone)) &&
                ((this.mobilephone == null || that.mobilephone == null)
                        ? (this.mobilephone == null && that.mobilephone == null)
                        : this.mobilephone.equals(that.mobilephone)) &&
                ((this.fax == null || that.fax == null)
                        ? (this.fax == null && that.fax == null)
                        : this.fax.equals(that.fax)) &&
                ((this.comment == null || that.comment == null)
                        ? (this.comment == null && that.comment == null)
                        : this.comment.equals(that.comment)) &&
                ((this.company == null || that.company == null)
                        ? (this.company == null && that.company == null)
                        : this.company.equals(that.company)) &&
                ((this.department == null || that.department == null)
                        ? (this.department == null && that.department == null)
                        : this.department.equals(that.department)) &&
                ((this.location == null || that.location == null)
                        ? (this.location == null && that.location == null)
                        : this.location.equals(that.location)) &&
                ((this.url == null || that.url == null)
                        ? (this.url == null && that.url == null)
                        : this.url.equals(that.url)) &&
                ((this.building == null || that.building == null)
                        ? (this.building == null && that.building == null)
                        : this.building.equals(that.building)) &&
                ((this.state == null || that.state == null)
                        ? (this.state == null && that.state == null)
                        : this.state.equals(that.state)) &&
                ((this.prefDeviceSettings == null || that.prefDeviceSettings == null)
                        ? (this.prefDeviceSettings == null && that.prefDeviceSettings == null)
                        : this.prefDeviceSettings.equals(that.prefDeviceSettings)) &&
                ((this.hasVoiceMail == null || that.hasVoiceMail == null)
                        ? (this.hasVoiceMail == null && that.hasVoiceMail == null)
                        : this.hasVoiceMail.equals(that.hasVoiceMail)) &&
                ((this.profiles == null || that.profiles == null)
                        ? (this.profiles == null && that.profiles == null)
                        : this.profiles.equals(that.profiles)) &&
                ((this.forwardingActivated == null || that.forwardingActivated == null)
                        ? (this.forwardingActivated == null && that.forwardingActivated == null)
                        : this.forwardingActivated.equals(that.forwardingActivated)) &&
                ((this.webConfAvailable == null || that.webConfAvailable == null)
                        ? (this.webConfAvailable == null && that.webConfAvailable == null)
                        : this.webConfAvailable.equals(that.webConfAvailable)) &&
                ((this.extendedConfig == null || that.extendedConfig == null)
                        ? (this.extendedConfig == null && that.extendedConfig == null)
                        : this.extendedConfig.equals(that.extendedConfig)) &&
                ((this.capabilities == null || that.capabilities == null)
                        ? (this.capabilities == null && that.capabilities == null)
                        : this.capabilities.equals(that.capabilities)) &&
                ((this.voiceMailNumber == null || that.voiceMailNumber == null)
                        ? (this.voiceMailNumber == null && that.voiceMailNumber == null)
                        : this.voiceMailNumber.equals(that.voiceMailNumber)) &&
                ((this.calloutAllowed == null || that.calloutAllowed == null)
                        ? (this.calloutAllowed == null && that.calloutAllowed == null)
                        : this.calloutAllowed.equals(that.calloutAllowed)) &&
                ((this.chatHistoryMaxRetrievableDays == null || that.chatHistoryMaxRetrievableDays == null)
                        ? (this.chatHistoryMaxRetrievableDays == null && that.chatHistoryMaxRetrievableDays == null)
                        : this.chatHistoryMaxRetrievableDays.equals(that.chatHistoryMaxRetrievableDays)) &&
                ((this.pushNotificationsEnabled == null || that.pushNotificationsEnabled == null)
                        ? (this.pushNotificationsEnabled == null && that.pushNotificationsEnabled == null)
                        : this.pushNotificationsEnabled.equals(that.pushNotificationsEnabled)) &&
                ((this.passwordExpirationDate == null || that.passwordExpirationDate == null)
                        ? (this.passwordExpirationDate == null && that.passwordExpirationDate == null)
                        : this.passwordExpirationDate.equals(that.passwordExpirationDate)) &&
                ((this.windowsAuthenticationExternalId == null || that.windowsAuthenticationExternalId == null)
                        ? (this.windowsAuthenticationExternalId == null && that.windowsAuthenticationExternalId == null)
                        : this.windowsAuthenticationExternalId.equals(that.windowsAuthenticationExternalId))
                ;
    }

    public String getBuilding() {
        return building;
    }

    public String getBusinessphone() {
        return businessphone;
    }

    public Boolean getCalloutAllowed() {
        return calloutAllowed;
    }

    /**
     * Returns the stored list itself, or null if nothing was set or read. Changes the caller makes
     * to the list show up in this message and in what writeTo emits.
     */
    public List<String> getCapabilitiesList() {
        return capabilities;
    }

    public Integer getChatHistoryMaxRetrievableDays() {
        return chatHistoryMaxRetrievableDays;
    }

    public String getComment() {
        return comment;
    }

    public String getCompany() {
        return company;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDepartment() {
        return department;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ExtendedConfiguration getExtendedConfig() {
        return extendedConfig;
    }

    public String getFax() {
        return fax;
    }

    @Override
    public String getFieldName(int number) {
        // Reverse of __fieldMap. It turns a wire number into a field name and returns null for
        // anything outside 1 to 32, such as 0 or 33.
        switch (number) {
            case 1:
                return "userId";
            case 2:
                return "lastname";
            case 3:
                return "firstname";
            case 4:
                return "contactId";
            case 5:
                return "displayName";
            case 6:
                return "mailAddress";
            case 7:
                return "homeEmail";
            case 8:
                return "imAddress";
            case 9:
                return "businessphone";
            case 10:
                return "homephone";
            case 11:
                return "mobilephone";
            case 12:
                return "fax";
            case 13:
                return "comment";
            case 14:
                return "company";
            case 15:
                return "department";
            case 16:
                return "location";
            case 17:
                return "url";
            case 18:
                return "building";
            case 19:
                return "state";
            case 20:
                return "prefDeviceSettings";
            case 21:
                return "hasVoiceMail";
            case 22:
                return "profiles";
            case 23:
                return "forwardingActivated";
            case 24:
                return "webConfAvailable";
            case 25:
                return "extendedConfig";
            case 26:
                return "capabilities";
            case 27:
                return "voiceMailNumber";
            case 28:
                return "calloutAllowed";
            case 29:
                return "chatHistoryMaxRetrievableDays";
            case 30:
                return "pushNotificationsEnabled";
            case 31:
                return "passwordExpirationDate";
            case 32:
                return "windowsAuthenticationExternalId";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        // An unknown name yields 0, which no field uses; mergeFrom treats 0 as the end of input.
        // For example, "userId" gives 1 and "nickname" gives 0.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    public String getFirstname() {
        return firstname;
    }

    public Boolean getForwardingActivated() {
        return forwardingActivated;
    }

    public Boolean getHasVoiceMail() {
        return hasVoiceMail;
    }

    public String getHomeEmail() {
        return homeEmail;
    }

    public String getHomephone() {
        return homephone;
    }

    public String getImAddress() {
        return imAddress;
    }

    public String getLastname() {
        return lastname;
    }

    public String getLocation() {
        return location;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    /**
     * Field 31, carried as a 64-bit integer. This class fixes no unit for it.
     */
    public Long getPasswordExpirationDate() {
        return passwordExpirationDate;
    }

    public PreferredDeviceSettings getPrefDeviceSettings() {
        return prefDeviceSettings;
    }

    /**
     * Returns the live list, or null, just as getCapabilitiesList does.
     */
    public List<String> getProfilesList() {
        return profiles;
    }

    public Boolean getPushNotificationsEnabled() {
        return pushNotificationsEnabled;
    }

    public PresenceState getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getVoiceMailNumber() {
        return voiceMailNumber;
    }

    public Boolean getWebConfAvailable() {
        return webConfAvailable;
    }

    public String getWindowsAuthenticationExternalId() {
        return windowsAuthenticationExternalId;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field, so null fields leave it
        // unchanged and the order of the steps doesn't affect the result. An empty User hashes to
        // 13. A User with only userId "a" hashes to 13 ^ 97 = 108. An empty list hashes to 1 under
        // the List contract, so it gives 13 ^ 1 = 12, unlike null. This matches equals, which also
        // tells the two apart.
        int hashCode = 13;

        if (this.userId != null)
            hashCode ^= this.userId.hashCode();

        if (this.lastname != null)
            hashCode ^= this.lastname.hashCode();

        if (this.firstname != null)
            hashCode ^= this.firstname.hashCode();

        if (this.contactId != null)
            hashCode ^= this.contactId.hashCode();

        if (this.displayName != null)
            hashCode ^= this.displayName.hashCode();

        if (this.mailAddress != null)
            hashCode ^= this.mailAddress.hashCode();

        if (this.homeEmail != null)
            hashCode ^= this.homeEmail.hashCode();

        if (this.imAddress != null)
            hashCode ^= this.imAddress.hashCode();

        if (this.businessphone != null)
            hashCode ^= this.businessphone.hashCode();

        if (this.homephone != null)
            hashCode ^= this.homephone.hashCode();

        if (this.mobilephone != null)
            hashCode ^= this.mobilephone.hashCode();

        if (this.fax != null)
            hashCode ^= this.fax.hashCode();

        if (this.comment != null)
            hashCode ^= this.comment.hashCode();

        if (this.company != null)
            hashCode ^= this.company.hashCode();

        if (this.department != null)
            hashCode ^= this.department.hashCode();

        if (this.location != null)
            hashCode ^= this.location.hashCode();

        if (this.url != null)
            hashCode ^= this.url.hashCode();

        if (this.building != null)
            hashCode ^= this.building.hashCode();

        if (this.state != null)
            hashCode ^= this.state.hashCode();

        if (this.prefDeviceSettings != null)
            hashCode ^= this.prefDeviceSettings.hashCode();

        if (this.hasVoiceMail != null)
            hashCode ^= this.hasVoiceMail.hashCode();

        if (this.profiles != null)
            hashCode ^= this.profiles.hashCode();

        if (this.forwardingActivated != null)
            hashCode ^= this.forwardingActivated.hashCode();

        if (this.webConfAvailable != null)
            hashCode ^= this.webConfAvailable.hashCode();

        if (this.extendedConfig != null)
            hashCode ^= this.extendedConfig.hashCode();

        if (this.capabilities != null)
            hashCode ^= this.capabilities.hashCode();

        if (this.voiceMailNumber != null)
            hashCode ^= this.voiceMailNumber.hashCode();

        if (this.calloutAllowed != null)
            hashCode ^= this.calloutAllowed.hashCode();

        if (this.chatHistoryMaxRetrievableDays != null)
            hashCode ^= this.chatHistoryMaxRetrievableDays.hashCode();

        if (this.pushNotificationsEnabled != null)
            hashCode ^= this.pushNotificationsEnabled.hashCode();

        if (this.passwordExpirationDate != null)
            hashCode ^= this.passwordExpirationDate.hashCode();

        if (this.windowsAuthenticationExternalId != null)
            hashCode ^= this.windowsAuthenticationExternalId.hashCode();

        return hashCode;
    }

    /**
     * Only userId is required. writeTo applies the same rule by throwing, so the two checks must
     * change together.
     */
    @Override
    public boolean isInitialized(User message) {
        return message.userId != null;
    }

    @Override
    public String messageFullName() {
        // Gives the fully qualified class name, net.norrilio.webclient.protobuf.user.User;
        // messageName below gives only User.
        return User.class.getName();
    }

    @Override
    public String messageName() {
        return User.class.getSimpleName();
    }

    @Override
    public void mergeFrom(Input input, User message) throws IOException {
        // Reads field numbers until the input reports 0. Scalar and string fields overwrite the
        // target's value, so the last occurrence wins. Nested messages are merged into the
        // existing object. The two list fields append, so merging into an already filled User
        // keeps the list entries it had before.
        for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch (number) {
                // 0 marks the end of this message's fields, which is the only way the loop exits
                // normally.
                case 0:
                    return;
                case 1:
                    message.userId = input.readString();
                    break;
                case 2:
                    message.lastname = input.readString();
                    break;
                case 3:
                    message.firstname = input.readString();
                    break;
                case 4:
                    message.contactId = input.readString();
                    break;
                case 5:
                    message.displayName = input.readString();
                    break;
                case 6:
                    message.mailAddress = input.readString();
                    break;
                case 7:
                    message.homeEmail = input.readString();
                    break;
                case 8:
                    message.imAddress = input.readString();
                    break;
                case 9:
                    message.businessphone = input.readString();
                    break;
                case 10:
                    message.homephone = input.readString();
                    break;
                case 11:
                    message.mobilephone = input.readString();
                    break;
                case 12:
                    message.fax = input.readString();
                    break;
                case 13:
                    message.comment = input.readString();
                    break;
                case 14:
                    message.company = input.readString();
                    break;
                case 15:
                    message.department = input.readString();
                    break;
                case 16:
                    message.location = input.readString();
                    break;
                case 17:
                    message.url = input.readString();
                    break;
                case 18:
                    message.building = input.readString();
                    break;
                case 19:
                    // Passing the current value lets mergeObject update an existing PresenceState
                    // in place. When the value is still null, the nested schema supplies a new
                    // message to fill.
                    message.state = input.mergeObject(message.state, PresenceState.getSchema());
                    break;
                case 20:
                    // Same merge-into-existing rule as field 19, here using the schema of
                    // PreferredDeviceSettings.
                    message.prefDeviceSettings = input.mergeObject(message.prefDeviceSettings, PreferredDeviceSettings.getSchema());
                    break;
                case 21:
                    message.hasVoiceMail = input.readBool();
                    break;
                case 22:
                    // The list is only created when the first element arrives. If the input
                    // carries no field 22, profiles stays null, so an empty list that was written
                    // out reads back as null.
                    if (message.profiles == null)
                        message.profiles = new ArrayList<>();
                    // Each occurrence of field 22 adds one entry and duplicates are kept; reading
                    // "a" twice gives [a, a].
                    message.profiles.add(input.readString());
                    break;
                case 23:
                    message.forwardingActivated = input.readBool();
                    break;
                case 24:
                    message.webConfAvailable = input.readBool();
                    break;
                case 25:
                    // Merges into any ExtendedConfiguration already present, like fields 19 and
                    // 20.
                    message.extendedConfig = input.mergeObject(message.extendedConfig, ExtendedConfiguration.getSchema());
                    break;
                case 26:
                    // Same lazy creation and append rule as profiles, here for field 26.
                    if (message.capabilities == null)
                        message.capabilities = new ArrayList<>();
                    message.capabilities.add(String.valueOf(input.readString()));
                    break;
                case 27:
                    message.voiceMailNumber = input.readString();
                    break;
                case 28:
                    message.calloutAllowed = input.readBool();
                    break;
                case 29:
                    // Stored as a boxed Integer, so an occurrence of field 29 always leaves a
                    // non-null value.
                    message.chatHistoryMaxRetrievableDays = input.readInt32();
                    break;
                case 30:
                    message.pushNotificationsEnabled = input.readBool();
                    break;
                case 31:
                    message.passwordExpirationDate = input.readInt64();
                    break;
                case 32:
                    message.windowsAuthenticationExternalId = input.readString();
                    break;
                default:
                    // Numbers this schema doesn't know go to the input, which decides what to do
                    // with them. The loop then reads the next field number, so unknown fields
                    // don't stop the rest of the message from being read.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Java deserialization fills this object in place. The length-delimited data in the stream
        // is merged into this object, which also acts as the schema. That works because the schema
        // code only touches the message argument.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setBusinessphone(String businessphone) {
        this.businessphone = businessphone;
    }

    public void setCalloutAllowed(Boolean calloutAllowed) {
        this.calloutAllowed = calloutAllowed;
    }

    /**
     * Stores the caller's list by reference. Later reads of field 26 add to it, so an immutable
     * list such as one from List.of makes that add fail with UnsupportedOperationException.
     */
    public void setCapabilitiesList(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    public void setChatHistoryMaxRetrievableDays(Integer chatHistoryMaxRetrievableDays) {
        this.chatHistoryMaxRetrievableDays = chatHistoryMaxRetrievableDays;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExtendedConfig(ExtendedConfiguration extendedConfig) {
        this.extendedConfig = extendedConfig;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setForwardingActivated(Boolean forwardingActivated) {
        this.forwardingActivated = forwardingActivated;
    }

    public void setHasVoiceMail(Boolean hasVoiceMail) {
        this.hasVoiceMail = hasVoiceMail;
    }

    public void setHomeEmail(String homeEmail) {
        this.homeEmail = homeEmail;
    }

    public void setHomephone(String homephone) {
        this.homephone = homephone;
    }

    public void setImAddress(String imAddress) {
        this.imAddress = imAddress;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setPasswordExpirationDate(Long passwordExpirationDate) {
        this.passwordExpirationDate = passwordExpirationDate;
    }

    public void setPrefDeviceSettings(PreferredDeviceSettings prefDeviceSettings) {
        this.prefDeviceSettings = prefDeviceSettings;
    }

    /**
     * Stores the list by reference, with the same append behavior for field 22 as
     * setCapabilitiesList has for field 26.
     */
    public void setProfilesList(List<String> profiles) {
        this.profiles = profiles;
    }

    public void setPushNotificationsEnabled(Boolean pushNotificationsEnabled) {
        this.pushNotificationsEnabled = pushNotificationsEnabled;
    }

    public void setState(PresenceState state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Setting null makes the message uninitialized: isInitialized returns false and writeTo
     * throws.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVoiceMailNumber(String voiceMailNumber) {
        this.voiceMailNumber = voiceMailNumber;
    }

    public void setWebConfAvailable(Boolean webConfAvailable) {
        this.webConfAvailable = webConfAvailable;
    }

    public void setWindowsAuthenticationExternalId(String windowsAuthenticationExternalId) {
        this.windowsAuthenticationExternalId = windowsAuthenticationExternalId;
    }

    @Override
    public Class<User> typeClass() {
        // Tells protostuff which concrete class this schema handles.
        return User.class;
    }

    @Override
    public User newMessage() {
        // Supplies a new, empty User for protostuff to fill when no target message exists yet.
        return new User();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes this message length-delimited, in the form readExternal reads back. A User
        // without a userId fails here with the UninitializedMessageException thrown by writeTo.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    @Override
    public void writeTo(Output output, User message) throws IOException {
        // The required field is checked before anything is written, so a failed call emits no
        // fields of this message.
        if (message.userId == null)
            throw new UninitializedMessageException(message);
        // Fields go out in ascending number order. Each optional one is written only when
        // non-null, so a null value and an absent field look the same on the wire. The false
        // argument marks a single, non-repeated value.
        output.writeString(1, message.userId, false);

        if (message.lastname != null)
            output.writeString(2, message.lastname, false);

        if (message.firstname != null)
            output.writeString(3, message.firstname, false);

        if (message.contactId != null)
            output.writeString(4, message.contactId, false);

        if (message.displayName != null)
            output.writeString(5, message.displayName, false);

        if (message.mailAddress != null)
            output.writeString(6, message.mailAddress, false);

        if (message.homeEmail != null)
            output.writeString(7, message.homeEmail, false);

        if (message.imAddress != null)
            output.writeString(8, message.imAddress, false);

        if (message.businessphone != null)
            output.writeString(9, message.businessphone, false);

        if (message.homephone != null)
            output.writeString(10, message.homephone, false);

        if (message.mobilephone != null)
            output.writeString(11, message.mobilephone, false);

        if (message.fax != null)
            output.writeString(12, message.fax, false);

        if (message.comment != null)
            output.writeString(13, message.comment, false);

        if (message.company != null)
            output.writeString(14, message.company, false);

        if (message.department != null)
            output.writeString(15, message.department, false);

        if (message.location != null)
            output.writeString(16, message.location, false);

        if (message.url != null)
            output.writeString(17, message.url, false);

        if (message.building != null)
            output.writeString(18, message.building, false);

        // Nested messages are written with their own type's schema; field 19 uses PresenceState's
        // schema.
        if (message.state != null)
            output.writeObject(19, message.state, PresenceState.getSchema(), false);

        if (message.prefDeviceSettings != null)
            output.writeObject(20, message.prefDeviceSettings, PreferredDeviceSettings.getSchema(), false);

        if (message.hasVoiceMail != null)
            output.writeBool(21, message.hasVoiceMail, false);

        // Each list element becomes its own field-22 entry, flagged as repeated. An empty list
        // writes nothing.
        if (message.profiles != null)
            for (String profile : message.profiles) {
                // Null elements are skipped, so [a, null, b] is written as two entries and reads
                // back as [a, b].
                if (profile != null)
                    output.writeString(22, profile, true);
            }

        if (message.forwardingActivated != null)
            output.writeBool(23, message.forwardingActivated, false);

        if (message.webConfAvailable != null)
            output.writeBool(24, message.webConfAvailable, false);

        if (message.extendedConfig != null)
            output.writeObject(25, message.extendedConfig, ExtendedConfiguration.getSchema(), false);

        // Capabilities follow the same per-element rule under field 26, including the skipping of
        // null entries.
        if (message.capabilities != null)
            for (String capability : message.capabilities) {
                if (capability != null)
                    output.writeString(26, capability, true);
            }

        if (message.voiceMailNumber != null)
            output.writeString(27, message.voiceMailNumber, false);

        if (message.calloutAllowed != null)
            output.writeBool(28, message.calloutAllowed, false);

        // The Integer is unboxed for writeInt32; the null check just above prevents a
        // NullPointerException during that unboxing.
        if (message.chatHistoryMaxRetrievableDays != null)
            output.writeInt32(29, message.chatHistoryMaxRetrievableDays, false);

        if (message.pushNotificationsEnabled != null)
            output.writeBool(30, message.pushNotificationsEnabled, false);

        // The Long is unboxed for writeInt64, guarded by the same kind of null check.
        if (message.passwordExpirationDate != null)
            output.writeInt64(31, message.passwordExpirationDate, false);

        if (message.windowsAuthenticationExternalId != null)
            output.writeString(32, message.windowsAuthenticationExternalId, false);
    }

    private String building;
    private String businessphone;
    private Boolean calloutAllowed;
    /**
     * Repeated field 26. It stays null until it is set or until mergeFrom reads its first element.
     */
    private List<String> capabilities;
    private Integer chatHistoryMaxRetrievableDays;
    private String comment;
    private String company;
    private String contactId;
    private String department;
    private String displayName;
    private ExtendedConfiguration extendedConfig;
    private String fax;
    private String firstname;
    private Boolean forwardingActivated;
    private Boolean hasVoiceMail;
    private String homeEmail;
    private String homephone;
    private String imAddress;
    private String lastname;
    private String location;
    private String mailAddress;
    private String mobilephone;
    /**
     * Field 31, read and written as a 64-bit integer.
     */
    private Long passwordExpirationDate;
    private PreferredDeviceSettings prefDeviceSettings;
    /**
     * Repeated field 22, with the same lazy creation and append rules as capabilities.
     */
    private List<String> profiles;
    private Boolean pushNotificationsEnabled;
    /**
     * Field 19, a nested message read and written with PresenceState's schema.
     */
    private PresenceState state;
    private String url;
    /**
     * Field 1, the only field isInitialized and writeTo require.
     */
    private String userId;
    private String voiceMailNumber;
    private Boolean webConfAvailable;
    private String windowsAuthenticationExternalId;
}
