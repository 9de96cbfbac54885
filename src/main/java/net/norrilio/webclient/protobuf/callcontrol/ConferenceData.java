/*
 * Holds a conference record of 35 optional fields and reads and writes it in the protostuff
 * field-numbered format, with the class acting as its own schema. The shared DEFAULT_INSTANCE is
 * what getSchema and cachedSchema hand out. Because mergeFrom and writeTo act only on the message
 * passed to them, that one instance can serve every message. Each field is tied to a number, and
 * that number must match in mergeFrom, writeTo, getFieldName and the __fieldMap table. Java
 * serialization goes through the same schema via GraphIOUtil, and equals and hashCode compare and
 * combine all 35 fields.
 */
package net.norrilio.webclient.protobuf.callcontrol;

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
import java.util.HashMap;
import java.util.List;

/**
 * The class implements Message and Schema for itself and is final. Externalizable makes Java
 * object streams call writeExternal and readExternal instead of default field-by-field
 * serialization.
 */
public final class ConferenceData implements Externalizable, Message<ConferenceData>, Schema<ConferenceData> {

    /**
     * Returns the one static instance, the same object that getSchema and cachedSchema return, so
     * callers share it rather than getting a fresh empty message on each call.
     */
    public static ConferenceData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any object of this class can act as the schema, since the schema methods never read the
     * receiver's own fields; the static instance is returned so no object is created per call.
     */
    public static Schema<ConferenceData> getSchema() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built by the no-arg constructor, so all of its fields are null. As a message it writes no
     * fields, and as a schema it holds no state that reading or writing depends on.
     */
    static final ConferenceData DEFAULT_INSTANCE = new ConferenceData();

    /**
     * Every field is a boxed or reference type, so null marks a field as absent. writeTo skips
     * nulls, and mergeFrom sets only the fields present in the input.
     */
    private String conferenceId;
    private String title;
    /**
     * Stays null until the first field-3 element is read or a list is set; mergeFrom never creates
     * an empty list here.
     */
    private List<Participant> participants;
    /**
     * Read and written as a 64-bit integer under field 4, while realStartTime and duration use
     * 32-bit integers.
     */
    private Long startTime;
    private Integer realStartTime;
    private Integer duration;
    private Boolean isDeletable;
    /**
     * A nested message under field 8. mergeFrom merges incoming data into an existing object here
     * instead of replacing it.
     */
    private UserInfo creator;
    private BridgeNumbers bridgeNumbers;
    private String pin;
    /**
     * Stored and sent as its own field 11; nothing in this class derives it from the participants
     * list or checks it against that list.
     */
    private Integer participantCount;
    private Boolean isModerated;
    private String moderatorPin;
    /**
     * Repeated field 14. Each string arrives as its own entry and is appended in order.
     */
    private List<String> additionalInfo;
    private String fastviewerParticipantLink;
    private String fastviewerSessionId;
    private String fastviewerWebLink;
    private String webState;
    private String webConferenceLink;
    private String webConferenceWebLink;
    private String webConferenceState;
    private String webConferencePassword;
    private String webConferenceId;
    private Boolean videoEnabled;
    private Boolean voiceEnabled;
    private Boolean nameRecordingRequested;
    private String state;
    private Boolean readOnly;
    private String sourceId;
    /**
     * A nested message under field 30, written and read through ConferenceRecurrenceData's schema.
     */
    private ConferenceRecurrenceData recurrenceData;
    private String viewerEncryptedURL;
    private String presenterId;
    private Boolean mousePointerEnabled;
    private Boolean remoteControlEnabled;
    private Boolean basicCallScreenshare;

    /**
     * Externalizable needs this public no-arg constructor to create the object before it calls
     * readExternal, and newMessage uses it as well.
     */
    public ConferenceData() {
    }

    // getters and setters

    // conferenceId

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    // title

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // participants

    public List<Participant> getParticipantsList() {
        // Returns the stored list itself, not a copy, so changes made through it are seen by
        // writeTo, equals and hashCode. The result may be null.
        return participants;
    }

    public void setParticipantsList(List<Participant> participants) {
        // Keeps the caller's list object by reference, so a later mergeFrom on this message
        // appends participants to that same list.
        this.participants = participants;
    }

    // startTime

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    // realStartTime

    public Integer getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(Integer realStartTime) {
        this.realStartTime = realStartTime;
    }

    // duration

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    // isDeletable

    public Boolean getIsDeletable() {
        return isDeletable;
    }

    public void setIsDeletable(Boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    // creator

    public UserInfo getCreator() {
        return creator;
    }

    public void setCreator(UserInfo creator) {
        this.creator = creator;
    }

    // bridgeNumbers

    public BridgeNumbers getBridgeNumbers() {
        return bridgeNumbers;
    }

    public void setBridgeNumbers(BridgeNumbers bridgeNumbers) {
        this.bridgeNumbers = bridgeNumbers;
    }

    // pin

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    // participantCount

    public Integer getParticipantCount() {
        return participantCount;
    }

    public void setParticipantCount(Integer participantCount) {
        this.participantCount = participantCount;
    }

    // isModerated

    public Boolean getIsModerated() {
        return isModerated;
    }

    public void setIsModerated(Boolean isModerated) {
        this.isModerated = isModerated;
    }

    // moderatorPin

    public String getModeratorPin() {
        return moderatorPin;
    }

    public void setModeratorPin(String moderatorPin) {
        this.moderatorPin = moderatorPin;
    }

    // additionalInfo

    public List<String> getAdditionalInfoList() {
        // Like the participants getter, this returns the live list, which may be null.
        return additionalInfo;
    }

    public void setAdditionalInfoList(List<String> additionalInfo) {
        // Keeps the given list by reference, so later mergeFrom calls add their strings to it.
        this.additionalInfo = additionalInfo;
    }

    // fastviewerParticipantLink

    public String getFastviewerParticipantLink() {
        return fastviewerParticipantLink;
    }

    public void setFastviewerParticipantLink(String fastviewerParticipantLink) {
        this.fastviewerParticipantLink = fastviewerParticipantLink;
    }

    // fastviewerSessionId

    public String getFastviewerSessionId() {
        return fastviewerSessionId;
    }

    public void setFastviewerSessionId(String fastviewerSessionId) {
        this.fastviewerSessionId = fastviewerSessionId;
    }

    // fastviewerWebLink

    public String getFastviewerWebLink() {
        return fastviewerWebLink;
    }

    public void setFastviewerWebLink(String fastviewerWebLink) {
        this.fastviewerWebLink = fastviewerWebLink;
    }

    // webState

    public String getWebState() {
        return webState;
    }

    public void setWebState(String webState) {
        this.webState = webState;
    }

    // webConferenceLink

    public String getWebConferenceLink() {
        return webConferenceLink;
    }

    public void setWebConferenceLink(String webConferenceLink) {
        this.webConferenceLink = webConferenceLink;
    }

    // webConferenceWebLink

    public String getWebConferenceWebLink() {
        return webConferenceWebLink;
    }

    public void setWebConferenceWebLink(String webConferenceWebLink) {
        this.webConferenceWebLink = webConferenceWebLink;
    }

    // webConferenceState

    public String getWebConferenceState() {
        return webConferenceState;
    }

    public void setWebConferenceState(String webConferenceState) {
        this.webConferenceState = webConferenceState;
    }

    // webConferencePassword

    public String getWebConferencePassword() {
        return webConferencePassword;
    }

    public void setWebConferencePassword(String webConferencePassword) {
        this.webConferencePassword = webConferencePassword;
    }

    // webConferenceId

    public String getWebConferenceId() {
        return webConferenceId;
    }

    public void setWebConferenceId(String webConferenceId) {
        this.webConferenceId = webConferenceId;
    }

    // videoEnabled

    public Boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(Boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    // voiceEnabled

    public Boolean getVoiceEnabled() {
        return voiceEnabled;
    }

    public void setVoiceEnabled(Boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    // nameRecordingRequested

    public Boolean getNameRecordingRequested() {
        return nameRecordingRequested;
    }

    public void setNameRecordingRequested(Boolean nameRecordingRequested) {
        this.nameRecordingRequested = nameRecordingRequested;
    }

    // state

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    // readOnly

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    // sourceId

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    // recurrenceData

    public ConferenceRecurrenceData getRecurrenceData() {
        return recurrenceData;
    }

    public void setRecurrenceData(ConferenceRecurrenceData recurrenceData) {
        this.recurrenceData = recurrenceData;
    }

    // viewerEncryptedURL

    public String getViewerEncryptedURL() {
        return viewerEncryptedURL;
    }

    public void setViewerEncryptedURL(String viewerEncryptedURL) {
        this.viewerEncryptedURL = viewerEncryptedURL;
    }

    // presenterId

    public String getPresenterId() {
        return presenterId;
    }

    public void setPresenterId(String presenterId) {
        this.presenterId = presenterId;
    }

    // mousePointerEnabled

    public Boolean getMousePointerEnabled() {
        return mousePointerEnabled;
    }

    public void setMousePointerEnabled(Boolean mousePointerEnabled) {
        this.mousePointerEnabled = mousePointerEnabled;
    }

    // remoteControlEnabled

    public Boolean getRemoteControlEnabled() {
        return remoteControlEnabled;
    }

    public void setRemoteControlEnabled(Boolean remoteControlEnabled) {
        this.remoteControlEnabled = remoteControlEnabled;
    }

    // basicCallScreenshare

    public Boolean getBasicCallScreenshare() {
        return basicCallScreenshare;
    }

    public void setBasicCallScreenshare(Boolean basicCallScreenshare) {
        this.basicCallScreenshare = basicCallScreenshare;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Reads one length-prefixed message in protostuff's graph format from the stream and
        // merges it into this object, passing this as both message and schema. Because it merges,
        // fields already set keep their values unless the stream carries them.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes this object as one length-prefixed message in the graph format, using this object
        // as the schema; readExternal reads the same layout back.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ConferenceData> cachedSchema() {
        // Returns the shared static instance rather than this, so every message reports the same
        // schema object.
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ConferenceData newMessage() {
        // Gives a fresh message with every field null, ready for the library to merge input into.
        return new ConferenceData();
    }

    public Class<ConferenceData> typeClass() {
        return ConferenceData.class;
    }

    public String messageName() {
        return ConferenceData.class.getSimpleName();
    }

    public String messageFullName() {
        // Gives "net.norrilio.webclient.protobuf.callcontrol.ConferenceData"; moving or renaming
        // the class changes it.
        return ConferenceData.class.getName();
    }

    /**
     * No field is required, so every message counts as complete, even one with all fields null,
     * and writing never fails over a missing value.
     */
    public boolean isInitialized(ConferenceData message) {
        return true;
    }

    /**
     * Reads fields until readFieldNumber returns 0, which ends the message; fields may arrive in
     * any order and may repeat. Single-value fields are overwritten, so the last occurrence wins.
     * Repeated fields append, and nested message fields merge into the object already there. For
     * example, if additionalInfo is ["x"] and the input carries field 14 as "a" then "b", the list
     * becomes ["x", "a", "b"].
     */
    public void mergeFrom(Input input, ConferenceData message) throws IOException {
        // The loop has no exit condition of its own. Only case 0 returns, and any IOException from
        // the input propagates out of the method.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)) {
            switch (number) {
                // Zero marks the end of the message, and no field uses number 0.
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                case 2:
                    message.title = input.readString();
                    break;
                case 3:
                    // The list is created on the first element, so a message with no participants
                    // in the input keeps null rather than an empty list.
                    if (message.participants == null) {
                        message.participants = new ArrayList<Participant>();
                    }
                    // Each element is a new Participant built by mergeObject(null, ...), so
                    // repeated entries never merge with each other. All of them are kept in
                    // arrival order.
                    message.participants.add(input.mergeObject(null, Participant.getSchema()));
                    break;
                case 4:
                    // The returned long is boxed into the Long field, so after this the field is
                    // non-null.
                    message.startTime = input.readInt64();
                    break;
                case 5:
                    message.realStartTime = input.readInt32();
                    break;
                case 6:
                    message.duration = input.readInt32();
                    break;
                case 7:
                    message.isDeletable = input.readBool();
                    break;
                case 8:
                    // Passing the current creator lets a second field-8 entry merge into the first
                    // instead of replacing it; when creator is null, a new object is built.
                    message.creator = input.mergeObject(message.creator, UserInfo.getSchema());
                    break;
                case 9:
                    message.bridgeNumbers = input.mergeObject(message.bridgeNumbers, BridgeNumbers.getSchema());
                    break;
                case 10:
                    message.pin = input.readString();
                    break;
                case 11:
                    message.participantCount = input.readInt32();
                    break;
                case 12:
                    message.isModerated = input.readBool();
                    break;
                case 13:
                    message.moderatorPin = input.readString();
                    break;
                case 14:
                    // Created on first use, as with participants, so an absent field 14 leaves the
                    // list null.
                    if (message.additionalInfo == null) {
                        message.additionalInfo = new ArrayList<String>();
                    }
                    // Each field-14 entry adds one string, and a duplicate string is kept twice
                    // because a list is used.
                    message.additionalInfo.add(input.readString());
                    break;
                case 15:
                    message.fastviewerParticipantLink = input.readString();
                    break;
                case 16:
                    message.fastviewerSessionId = input.readString();
                    break;
                case 17:
                    message.fastviewerWebLink = input.readString();
                    break;
                case 18:
                    message.webState = input.readString();
                    break;
                case 19:
                    message.webConferenceLink = input.readString();
                    break;
                case 20:
                    message.webConferenceWebLink = input.readString();
                    break;
                case 21:
                    message.webConferenceState = input.readString();
                    break;
                case 22:
                    message.webConferencePassword = input.readString();
                    break;
                case 23:
                    message.webConferenceId = input.readString();
                    break;
                case 24:
                    message.videoEnabled = input.readBool();
                    break;
                case 25:
                    message.voiceEnabled = input.readBool();
                    break;
                case 26:
                    message.nameRecordingRequested = input.readBool();
                    break;
                case 27:
                    message.state = input.readString();
                    break;
                case 28:
                    message.readOnly = input.readBool();
                    break;
                case 29:
                    message.sourceId = input.readString();
                    break;
                case 30:
                    // Merges into the existing recurrenceData in the same way as creator and
                    // bridgeNumbers.
                    message.recurrenceData = input.mergeObject(message.recurrenceData, ConferenceRecurrenceData.getSchema());
                    break;
                case 31:
                    message.viewerEncryptedURL = input.readString();
                    break;
                case 32:
                    message.presenterId = input.readString();
                    break;
                case 33:
                    message.mousePointerEnabled = input.readBool();
                    break;
                case 34:
                    message.remoteControlEnabled = input.readBool();
                    break;
                case 35:
                    message.basicCallScreenshare = input.readBool();
                    break;
                default:
                    // Numbers outside 1..35 are handed to the input's handleUnknownField with this
                    // schema. The loop then reads the next field number instead of stopping.
                    input.handleUnknownField(number, this);
            }
        }
    }

    /**
     * Writes fields in number order, 1 to 35, and skips every null. The last argument is false for
     * single fields and true for entries of repeated fields 3 and 14. Because nulls are skipped, a
     * later mergeFrom of this output leaves those fields of the target untouched rather than
     * clearing them.
     */
    public void writeTo(Output output, ConferenceData message) throws IOException {
        if (message.conferenceId != null)
            output.writeString(1, message.conferenceId, false);

        if (message.title != null)
            output.writeString(2, message.title, false);

        // Each participant is written as its own field-3 entry, and null elements are skipped. So
        // [a, null, b] reads back as [a, b], and an empty list writes nothing and reads back as
        // null.
        if (message.participants != null) {
            for (Participant participants : message.participants) {
                if (participants != null)
                    output.writeObject(3, participants, Participant.getSchema(), true);
            }
        }

        // The null check keeps the unboxing into writeInt64's long parameter from throwing.
        if (message.startTime != null)
            output.writeInt64(4, message.startTime, false);

        if (message.realStartTime != null)
            output.writeInt32(5, message.realStartTime, false);

        if (message.duration != null)
            output.writeInt32(6, message.duration, false);

        if (message.isDeletable != null)
            output.writeBool(7, message.isDeletable, false);

        // Nested messages are written through their own schema, here UserInfo's, under field 8.
        if (message.creator != null)
            output.writeObject(8, message.creator, UserInfo.getSchema(), false);

        if (message.bridgeNumbers != null)
            output.writeObject(9, message.bridgeNumbers, BridgeNumbers.getSchema(), false);

        if (message.pin != null)
            output.writeString(10, message.pin, false);

        if (message.participantCount != null)
            output.writeInt32(11, message.participantCount, false);

        if (message.isModerated != null)
            output.writeBool(12, message.isModerated, false);

        if (message.moderatorPin != null)
            output.writeString(13, message.moderatorPin, false);

        // Follows the same rule as participants: one field-14 entry per non-null string, and
        // nothing for an empty list.
        if (message.additionalInfo != null) {
            for (String additionalInfo : message.additionalInfo) {
                if (additionalInfo != null)
                    output.writeString(14, additionalInfo, true);
            }
        }

        if (message.fastviewerParticipantLink != null)
            output.writeString(15, message.fastviewerParticipantLink, false);

        if (message.fastviewerSessionId != null)
            output.writeString(16, message.fastviewerSessionId, false);

        if (message.fastviewerWebLink != null)
            output.writeString(17, message.fastviewerWebLink, false);

        if (message.webState != null)
            output.writeString(18, message.webState, false);

        if (message.webConferenceLink != null)
            output.writeString(19, message.webConferenceLink, false);

        if (message.webConferenceWebLink != null)
            output.writeString(20, message.webConferenceWebLink, false);

        if (message.webConferenceState != null)
            output.writeString(21, message.webConferenceState, false);

        if (message.webConferencePassword != null)
            output.writeString(22, message.webConferencePassword, false);

        if (message.webConferenceId != null)
            output.writeString(23, message.webConferenceId, false);

        // Booleans are written whenever they are non-null, so false is sent and reads back as
        // false, not as null.
        if (message.videoEnabled != null)
            output.writeBool(24, message.videoEnabled, false);

        if (message.voiceEnabled != null)
            output.writeBool(25, message.voiceEnabled, false);

        if (message.nameRecordingRequested != null)
            output.writeBool(26, message.nameRecordingRequested, false);

        if (message.state != null)
            output.writeString(27, message.state, false);

        if (message.readOnly != null)
            output.writeBool(28, message.readOnly, false);

        if (message.sourceId != null)
            output.writeString(29, message.sourceId, false);

        if (message.recurrenceData != null)
            output.writeObject(30, message.recurrenceData, ConferenceRecurrenceData.getSchema(), false);

        if (message.viewerEncryptedURL != null)
            output.writeString(31, message.viewerEncryptedURL, false);

        if (message.presenterId != null)
            output.writeString(32, message.presenterId, false);

        if (message.mousePointerEnabled != null)
            output.writeBool(33, message.mousePointerEnabled, false);

        if (message.remoteControlEnabled != null)
            output.writeBool(34, message.remoteControlEnabled, false);

        // Field 35 is the last one. A new field needs a number above 35 here and the same number
        // in mergeFrom, getFieldName and __fieldMap.
        if (message.basicCallScreenshare != null)
            output.writeBool(35, message.basicCallScreenshare, false);
    }

    /**
     * Maps a field number to its name, the reverse of getFieldNumber. Numbers outside 1..35 return
     * null; for example, 14 gives "additionalInfo".
     */
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "conferenceId";
            case 2:
                return "title";
            case 3:
                return "participants";
            case 4:
                return "startTime";
            case 5:
                return "realStartTime";
            case 6:
                return "duration";
            case 7:
                return "isDeletable";
            case 8:
                return "creator";
            case 9:
                return "bridgeNumbers";
            case 10:
                return "pin";
            case 11:
                return "participantCount";
            case 12:
                return "isModerated";
            case 13:
                return "moderatorPin";
            case 14:
                return "additionalInfo";
            case 15:
                return "fastviewerParticipantLink";
            case 16:
                return "fastviewerSessionId";
            case 17:
                return "fastviewerWebLink";
            case 18:
                return "webState";
            case 19:
                return "webConferenceLink";
            case 20:
                return "webConferenceWebLink";
            case 21:
                return "webConferenceState";
            case 22:
                return "webConferencePassword";
            case 23:
                return "webConferenceId";
            case 24:
                return "videoEnabled";
            case 25:
                return "voiceEnabled";
            case 26:
                return "nameRecordingRequested";
            case 27:
                return "state";
            case 28:
                return "readOnly";
            case 29:
                return "sourceId";
            case 30:
                return "recurrenceData";
            case 31:
                return "viewerEncryptedURL";
            case 32:
                return "presenterId";
            case 33:
                return "mousePointerEnabled";
            case 34:
                return "remoteControlEnabled";
            case 35:
                return "basicCallScreenshare";
            default:
                // This default also covers 0, so the end marker has no name.
                return null;
        }
    }

    /**
     * Looks the name up in __fieldMap and returns 0 when it is absent. Lookups are case-sensitive,
     * so "Title" yields 0, the same value mergeFrom treats as the end of a message.
     */
    public int getFieldNumber(String name) {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once in the static block below and written nowhere else. It must hold the same
     * name-to-number pairs as getFieldName, or lookups by name and by number disagree.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("title", 2);
        __fieldMap.put("participants", 3);
        __fieldMap.put("startTime", 4);
        __fieldMap.put("realStartTime", 5);
        __fieldMap.put("duration", 6);
        __fieldMap.put("isDeletable", 7);
        __fieldMap.put("creator", 8);
        __fieldMap.put("bridgeNumbers", 9);
        __fieldMap.put("pin", 10);
        __fieldMap.put("participantCount", 11);
        __fieldMap.put("isModerated", 12);
        __fieldMap.put("moderatorPin", 13);
        __fieldMap.put("additionalInfo", 14);
        __fieldMap.put("fastviewerParticipantLink", 15);
        __fieldMap.put("fastviewerSessionId", 16);
        __fieldMap.put("fastviewerWebLink", 17);
        __fieldMap.put("webState", 18);
        __fieldMap.put("webConferenceLink", 19);
        __fieldMap.put("webConferenceWebLink", 20);
        __fieldMap.put("webConferenceState", 21);
        __fieldMap.put("webConferencePassword", 22);
        __fieldMap.put("webConferenceId", 23);
        __fieldMap.put("videoEnabled", 24);
        __fieldMap.put("voiceEnabled", 25);
        __fieldMap.put("nameRecordingRequested", 26);
        __fieldMap.put("state", 27);
        __fieldMap.put("readOnly", 28);
        __fieldMap.put("sourceId", 29);
        __fieldMap.put("recurrenceData", 30);
        __fieldMap.put("viewerEncryptedURL", 31);
        __fieldMap.put("presenterId", 32);
        __fieldMap.put("mousePointerEnabled", 33);
        __fieldMap.put("remoteControlEnabled", 34);
        __fieldMap.put("basicCallScreenshare", 35);
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field; null fields add 0. A message
        // with every field null hashes to 13. With only videoEnabled set to TRUE, Boolean.TRUE's
        // hash of 1231 gives 13 ^ 1231 = 1218.
        int result = 13;
        result ^= conferenceId != null ? conferenceId.hashCode() : 0;
        result ^= title != null ? title.hashCode() : 0;
        // List.hashCode depends on element order and on each Participant's own hashCode.
        result ^= participants != null ? participants.hashCode() : 0;
        result ^= startTime != null ? startTime.hashCode() : 0;
        result ^= realStartTime != null ? realStartTime.hashCode() : 0;
        result ^= duration != null ? duration.hashCode() : 0;
        result ^= isDeletable != null ? isDeletable.hashCode() : 0;
        result ^= creator != null ? creator.hashCode() : 0;
        result ^= bridgeNumbers != null ? bridgeNumbers.hashCode() : 0;
        result ^= pin != null ? pin.hashCode() : 0;
        result ^= participantCount != null ? participantCount.hashCode() : 0;
        result ^= isModerated != null ? isModerated.hashCode() : 0;
        result ^= moderatorPin != null ? moderatorPin.hashCode() : 0;
        result ^= additionalInfo != null ? additionalInfo.hashCode() : 0;
        result ^= fastviewerParticipantLink != null ? fastviewerParticipantLink.hashCode() : 0;
        result ^= fastviewerSessionId != null ? fastviewerSessionId.hashCode() : 0;
        result ^= fastviewerWebLink != null ? fastviewerWebLink.hashCode() : 0;
        result ^= webState != null ? webState.hashCode() : 0;
        result ^= webConferenceLink != null ? webConferenceLink.hashCode() : 0;
        result ^= webConferenceWebLink != null ? webConferenceWebLink.hashCode() : 0;
        result ^= webConferenceState != null ? webConferenceState.hashCode() : 0;
        result ^= webConferencePassword != null ? webConferencePassword.hashCode() : 0;
        result ^= webConferenceId != null ? webConferenceId.hashCode() : 0;
        result ^= videoEnabled != null ? videoEnabled.hashCode() : 0;
        result ^= voiceEnabled != null ? voiceEnabled.hashCode() : 0;
        result ^= nameRecordingRequested != null ? nameRecordingRequested.hashCode() : 0;
        result ^= state != null ? state.hashCode() : 0;
        result ^= readOnly != null ? readOnly.hashCode() : 0;
        result ^= sourceId != null ? sourceId.hashCode() : 0;
        result ^= recurrenceData != null ? recurrenceData.hashCode() : 0;
        result ^= viewerEncryptedURL != null ? viewerEncryptedURL.hashCode() : 0;
        result ^= presenterId != null ? presenterId.hashCode() : 0;
        result ^= mousePointerEnabled != null ? mousePointerEnabled.hashCode() : 0;
        result ^= remoteControlEnabled != null ? remoteControlEnabled.hashCode() : 0;
        result ^= basicCallScreenshare != null ? basicCallScreenshare.hashCode() : 0;
        // Because every term is combined with XOR, the order in which fields are mixed in does not
        // change the result.
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal without any field comparison.
        if (obj == this) {
            return true;
        }
        // Any object that is not a ConferenceData is unequal. The class is final, so no subclass
        // can reach the field checks.
        if (obj == null || !(obj instanceof ConferenceData)) {
            return false;
        }
        ConferenceData other = (ConferenceData) obj;
        // Every field follows the same pattern: when both sides are non-null, the field's equals
        // decides; otherwise the references must match, which holds only when both are null. For
        // example, a null conferenceId against "c1" returns false, while null against null moves
        // on to the next field.
        if (conferenceId != null && other.conferenceId != null) {
            if (!conferenceId.equals(other.conferenceId))
                return false;
        } else if (conferenceId != other.conferenceId)
            return false;
        if (title != null && other.title != null) {
            if (!title.equals(other.title))
                return false;
        } else if (title != other.title)
            return false;
        // List.equals compares size and then elements in order, so the same participants in
        // another order are unequal, and an empty list is unequal to null.
        if (participants != null && other.participants != null) {
            if (!participants.equals(other.participants))
                return false;
        } else if (participants != other.participants)
            return false;
        // Long.equals compares values, so two separately boxed equal times still match. The !=
        // branch is reached only when at least one side is null.
        if (startTime != null && other.startTime != null) {
            if (!startTime.equals(other.startTime))
                return false;
        } else if (startTime != other.startTime)
            return false;
        if (realStartTime != null && other.realStartTime != null) {
            if (!realStartTime.equals(other.realStartTime))
                return false;
        } else if (realStartTime != other.realStartTime)
            return false;
        if (duration != null && other.duration != null) {
            if (!duration.equals(other.duration))
                return false;
        } else if (duration != other.duration)
            return false;
        if (isDeletable != null && other.isDeletable != null) {
            if (!isDeletable.equals(other.isDeletable))
                return false;
        } else if (isDeletable != other.isDeletable)
            return false;
        if (creator != null && other.creator != null) {
            if (!creator.equals(other.creator))
                return false;
        } else if (creator != other.creator)
            return false;
        if (bridgeNumbers != null && other.bridgeNumbers != null) {
            if (!bridgeNumbers.equals(other.bridgeNumbers))
                return false;
        } else if (bridgeNumbers != other.bridgeNumbers)
            return false;
        if (pin != null && other.pin != null) {
            if (!pin.equals(other.pin))
                return false;
        } else if (pin != other.pin)
            return false;
        if (participantCount != null && other.participantCount != null) {
            if (!participantCount.equals(other.participantCount))
                return false;
        } else if (participantCount != other.participantCount)
            return false;
        if (isModerated != null && other.isModerated != null) {
            if (!isModerated.equals(other.isModerated))
                return false;
        } else if (isModerated != other.isModerated)
            return false;
        if (moderatorPin != null && other.moderatorPin != null) {
            if (!moderatorPin.equals(other.moderatorPin))
                return false;
        } else if (moderatorPin != other.moderatorPin)
            return false;
        if (additionalInfo != null && other.additionalInfo != null) {
            // Order and duplicates matter here as well: ["a", "a"] is unequal to ["a"].
            if (!additionalInfo.equals(other.additionalInfo))
                return false;
        } else if (additionalInfo != other.additionalInfo)
            return false;
        if (fastviewerParticipantLink != null && other.fastviewerParticipantLink != null) {
            if (!fastviewerParticipantLink.equals(other.fastviewerParticipantLink))
                return false;
        } else if (fastviewerParticipantLink != other.fastviewerParticipantLink)
            return false;
        if (fastviewerSessionId != null && other.fastviewerSessionId != null) {
            if (!fastviewerSessionId.equals(other.fastviewerSessionId))
                return false;
        } else if (fastviewerSessionId != other.fastviewerSessionId)
            return false;
        if (fastviewerWebLink != null && other.fastviewerWebLink != null) {
            if (!fastviewerWebLink.equals(other.fastviewerWebLink))
                return false;
        } else if (fastviewerWebLink != other.fastviewerWebLink)
            return false;
        if (webState != null && other.webState != null) {
            if (!webState.equals(other.webState))
                return false;
        } else if (webState != other.webState)
            return false;
        if (webConferenceLink != null && other.webConferenceLink != null) {
            if (!webConferenceLink.equals(other.webConferenceLink))
                return false;
        } else if (webConferenceLink != other.webConferenceLink)
            return false;
        if (webConferenceWebLink != null && other.webConferenceWebLink != null) {
            if (!webConferenceWebLink.equals(other.webConferenceWebLink))
                return false;
        } else if (webConferenceWebLink != other.webConferenceWebLink)
            return false;
        if (webConferenceState != null && other.webConferenceState != null) {
            if (!webConferenceState.equals(other.webConferenceState))
                return false;
        } else if (webConferenceState != other.webConferenceState)
            return false;
        if (webConferencePassword != null && other.webConferencePassword != null) {
            if (!webConferencePassword.equals(other.webConferencePassword))
                return false;
        } else if (webConferencePassword != other.webConferencePassword)
            return false;
        if (webConferenceId != null && other.webConferenceId != null) {
            if (!webConferenceId.equals(other.webConferenceId))
                return false;
        } else if (webConferenceId != other.webConferenceId)
            return false;
        if (videoEnabled != null && other.videoEnabled != null) {
            if (!videoEnabled.equals(other.videoEnabled))
                return false;
        } else if (videoEnabled != other.videoEnabled)
            return false;
        if (voiceEnabled != null && other.voiceEnabled != null) {
            if (!voiceEnabled.equals(other.voiceEnabled))
                return false;
        } else if (voiceEnabled != other.voiceEnabled)
            return false;
        if (nameRecordingRequested != null && other.nameRecordingRequested != null) {
            if (!nameRecordingRequested.equals(other.nameRecordingRequested))
                return false;
        } else if (nameRecordingRequested != other.nameRecordingRequested)
            return false;
        if (state != null && other.state != null) {
            if (!state.equals(other.state))
                return false;
        } else if (state != other.state)
            return false;
        if (readOnly != null && other.readOnly != null) {
            if (!readOnly.equals(other.readOnly))
                return false;
        } else if (readOnly != other.readOnly)
            return false;
        if (sourceId != null && other.sourceId != null) {
            if (!sourceId.equals(other.sourceId))
                return false;
        } else if (sourceId != other.sourceId)
            return false;
        if (recurrenceData != null && other.recurrenceData != null) {
            if (!recurrenceData.equals(other.recurrenceData))
                return false;
        } else if (recurrenceData != other.recurrenceData)
            return false;
        if (viewerEncryptedURL != null && other.viewerEncryptedURL != null) {
            if (!viewerEncryptedURL.equals(other.viewerEncryptedURL))
                return false;
        } else if (viewerEncryptedURL != other.viewerEncryptedURL)
            return false;
        if (presenterId != null && other.presenterId != null) {
            if (!presenterId.equals(other.presenterId))
                return false;
        } else if (presenterId != other.presenterId)
            return false;
        if (mousePointerEnabled != null && other.mousePointerEnabled != null) {
            if (!mousePointerEnabled.equals(other.mousePointerEnabled))
                return false;
        } else if (mousePointerEnabled != other.mousePointerEnabled)
            return false;
        if (remoteControlEnabled != null && other.remoteControlEnabled != null) {
            if (!remoteControlEnabled.equals(other.remoteControlEnabled))
                return false;
        } else if (remoteControlEnabled != other.remoteControlEnabled)
            return false;
        if (basicCallScreenshare != null && other.basicCallScreenshare != null) {
            if (!basicCallScreenshare.equals(other.basicCallScreenshare))
                return false;
        } else if (basicCallScreenshare != other.basicCallScreenshare)
            return false;
        // Reached only when all 35 fields have matched.
        return true;
    }

}
