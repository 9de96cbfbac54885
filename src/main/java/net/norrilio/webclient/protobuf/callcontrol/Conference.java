/*
 * Holds the state of one conference as a protostuff message that is also its own schema: the class
 * implements both Message and Schema, and one shared default instance serves as the schema for
 * every read and write. Twenty fields are bound to wire tags 1 through 20, and that mapping
 * appears twice, in __fieldMap and in getFieldName. Data comes in through mergeFrom, which reads
 * tagged values from an Input until it sees tag 0. Data goes out through writeTo, which emits
 * non-null fields in tag order and throws when device, data or type is missing. Java serialization
 * goes through the same pair via GraphIOUtil, and the nested data field uses ConferenceData's own
 * schema.
 */
package net.norrilio.webclient.protobuf.callcontrol;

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

/**
 * Acts as data holder, protostuff schema and Externalizable at once. The schema methods work only
 * on their message argument, so any instance, and in practice DEFAULT_INSTANCE, can read or write
 * any other Conference.
 */
public final class Conference
    implements Externalizable, Message<Conference>, Schema<Conference>
{
    /**
     * Maps each field name to its wire tag for getFieldNumber. It must stay the exact inverse of
     * the switch in getFieldName, or name and number lookups will disagree. It is filled once,
     * when the class loads.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("servicePermitted", 1);
        __fieldMap.put("device", 2);
        __fieldMap.put("data", 3);
        __fieldMap.put("state", 4);
        __fieldMap.put("type", 5);
        __fieldMap.put("muted", 6);
        __fieldMap.put("locked", 7);
        __fieldMap.put("moderated", 8);
        __fieldMap.put("collapsed", 9);
        __fieldMap.put("presenterId", 10);
        __fieldMap.put("screenSharingState", 11);
        __fieldMap.put("videoStreamingActive", 12);
        __fieldMap.put("videoStreamsCount", 13);
        __fieldMap.put("recordingStatus", 14);
        __fieldMap.put("recordingStartTime", 15);
        __fieldMap.put("recordingStopTime", 16);
        __fieldMap.put("recordingPauseTime", 17);
        __fieldMap.put("videoComposerMode", 18);
        __fieldMap.put("remoteControlEnabled", 19);
        __fieldMap.put("mousePointerEnabled", 20);
    }


    /**
     * Repeated field 1. It stays null until the first element is read or a list is set, and equals
     * treats null as different from an empty list, even though writeTo writes nothing for either.
     */
    private List<String> servicePermitted;
    private String device;
    /**
     * Nested message for tag 3. It is one of the three required fields, so writeTo throws while it
     * is null.
     */
    private ConferenceData data;
    private String state;
    private String type;
    /**
     * Each Boolean here is tri-state: null means absent and is skipped by writeTo, while FALSE is
     * written. In equals, null and FALSE compare unequal.
     */
    private Boolean muted;
    private Boolean locked;
    private Boolean moderated;
    private Boolean collapsed;
    private String presenterId;
    private String screenSharingState;
    private Boolean videoStreamingActive;
    private Integer videoStreamsCount;
    private String recordingStatus;
    /**
     * The three recording times travel as int64 values on tags 15 to 17, and each stays null until
     * it is set or read.
     */
    private Long recordingStartTime;
    private Long recordingStopTime;
    private Long recordingPauseTime;
    private String videoComposerMode;
    private Boolean remoteControlEnabled;
    private Boolean mousePointerEnabled;

    /**
     * Leaves every field null. A message built this way fails isInitialized until device, data and
     * type are set. Externalizable and newMessage both need this public no-argument form.
     */
    public Conference()
    {
        
    }

    /**
     * Sets exactly the three fields that writeTo requires. With non-null arguments, the result
     * passes isInitialized and can be written right away.
     */
    public Conference(
        String device,
        ConferenceData data,
        String type
    )
    {
        this.device = device;
        this.data = data;
        this.type = type;
    }

    /**
     * Returns the shared empty instance, not a copy. Setters called on it change what every caller
     * of this method and of getSchema sees.
     */
    public static Conference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Declared after the static block, so __fieldMap is already filled by the time this instance
     * exists. It serves as the default message and as the schema object.
     */
    static final Conference DEFAULT_INSTANCE = new Conference();

    /**
     * The schema is the same object as the default instance, because the class implements Schema
     * for itself.
     */
    public static Schema<Conference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }


    public List<String> getServicePermittedList()
    {
        return servicePermitted;
    }

    /**
     * Stores the caller's list by reference. A later mergeFrom into this message appends tag 1
     * values to that same list object.
     */
    public void setServicePermittedList(List<String> servicePermitted)
    {
        this.servicePermitted = servicePermitted;
    }

    // getDevice
    public String getDevice()
    {
        return device;
    }

    // setDevice
    public void setDevice(String device)
    {
        this.device = device;
    }

    // getData
    public ConferenceData getData()
    {
        return data;
    }

    // setData
    public void setData(ConferenceData data)
    {
        this.data = data;
    }

    // getState
    public String getState() {
        // Returns null when tag 4 was never set or read, and writeTo then leaves the tag out.
        if (state == null)
            return null;
        return state;
    }

    // setState
    public void setState(String state)
    {
        this.state = state;
    }

    // getType
    public String getType()
    {
        return type;
    }

    // setType
    public void setType(String type)
    {
        this.type = type;
    }

    // getMuted
    public Boolean getMuted()
    {
        return muted;
    }

    // setMuted
    public void setMuted(Boolean muted)
    {
        this.muted = muted;
    }

    // getLocked
    public Boolean getLocked()
    {
        return locked;
    }

    // setLocked
    public void setLocked(Boolean locked)
    {
        this.locked = locked;
    }

    // getModerated
    public Boolean getModerated()
    {
        return moderated;
    }

    // setModerated
    public void setModerated(Boolean moderated)
    {
        this.moderated = moderated;
    }

    // getCollapsed
    public Boolean getCollapsed()
    {
        return collapsed;
    }

    // setCollapsed
    public void setCollapsed(Boolean collapsed)
    {
        this.collapsed = collapsed;
    }

    // getPresenterId
    public String getPresenterId()
    {
        return presenterId;
    }

    // setPresenterId
    public void setPresenterId(String presenterId)
    {
        this.presenterId = presenterId;
    }

    // getScreenSharingState
    public String getScreenSharingState()
    {
        // Null here means tag 11 is absent, and writeTo then skips it.
        if (screenSharingState == null)
            return null;
        return screenSharingState;
    }

    // setScreenSharingState
    public void setScreenSharingState(String screenSharingState)
    {
        this.screenSharingState = screenSharingState;
    }

    // getVideoStreamingActive
    public Boolean getVideoStreamingActive()
    {
        return videoStreamingActive;
    }

    // setVideoStreamingActive
    public void setVideoStreamingActive(Boolean videoStreamingActive)
    {
        this.videoStreamingActive = videoStreamingActive;
    }

    // getVideoStreamsCount
    public Integer getVideoStreamsCount()
    {
        return videoStreamsCount;
    }

    // setVideoStreamsCount
    public void setVideoStreamsCount(Integer videoStreamsCount)
    {
        // Written as int32 on tag 13, so only Integer values are accepted.
        this.videoStreamsCount = videoStreamsCount;
    }

    // getRecordingStatus
    public String getRecordingStatus()
    {
        return recordingStatus;
    }

    // setRecordingStatus
    public void setRecordingStatus(String recordingStatus)
    {
        this.recordingStatus = recordingStatus;
    }

    // getRecordingStartTime
    public Long getRecordingStartTime()
    {
        return recordingStartTime;
    }

    // setRecordingStartTime
    public void setRecordingStartTime(Long recordingStartTime)
    {
        this.recordingStartTime = recordingStartTime;
    }

    // getRecordingStopTime
    public Long getRecordingStopTime()
    {
        return recordingStopTime;
    }

    // setRecordingStopTime
    public void setRecordingStopTime(Long recordingStopTime)
    {
        this.recordingStopTime = recordingStopTime;
    }

    // getRecordingPauseTime
    public Long getRecordingPauseTime()
    {
        return recordingPauseTime;
    }

    // setRecordingPauseTime
    public void setRecordingPauseTime(Long recordingPauseTime)
    {
        this.recordingPauseTime = recordingPauseTime;
    }

    // getVideoComposerMode
    public String getVideoComposerMode()
    {
        return videoComposerMode;
    }

    // setVideoComposerMode
    public void setVideoComposerMode(String videoComposerMode)
    {
        this.videoComposerMode = videoComposerMode;
    }

    // getRemoteControlEnabled
    public Boolean getRemoteControlEnabled()
    {
        return remoteControlEnabled;
    }

    // setRemoteControlEnabled
    public void setRemoteControlEnabled(Boolean remoteControlEnabled)
    {
        this.remoteControlEnabled = remoteControlEnabled;
    }

    // getMousePointerEnabled
    public Boolean getMousePointerEnabled()
    {
        return mousePointerEnabled;
    }

    // setMousePointerEnabled
    public void setMousePointerEnabled(Boolean mousePointerEnabled)
    {
        this.mousePointerEnabled = mousePointerEnabled;
    }

    // java serialization


    public void readExternal(ObjectInput in) throws IOException
    {
        // Fills this already-constructed object by merging a length-delimited protostuff graph
        // message from the stream, using this instance as both target and schema. Fields that are
        // absent from the stream stay null.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this object length-delimited through writeTo. It throws
        // UninitializedMessageException if device, data or type is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<Conference> cachedSchema()
    {
        // Every instance reports the shared DEFAULT_INSTANCE as its schema.
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Identity shortcut. An object always equals itself, so no field comparison is needed.
        if (this == obj)
            return true;
            // Any argument that is not a Conference, null included, compares unequal.
            if (obj == null || !(obj instanceof Conference))
            return false;
        Conference conference = (Conference) obj;
        // Each block below applies one rule to one field. If both values are non-null, it
        // delegates to equals. If exactly one is null, the XOR is true and the method returns
        // false. If both are null, the field counts as equal. For example, muted null against
        // muted FALSE returns false. List.equals makes this comparison sensitive to order.
        if (this.servicePermitted != null &&
                conference.servicePermitted != null) {
            if (!this.servicePermitted
                    .equals(conference.servicePermitted))
                return false;
        } else if (this.servicePermitted != null ^
                conference.servicePermitted != null) {
            return false;
        }

        if (this.device != null &&
                conference.device != null) {
            if (!this.device
                    .equals(conference.device))
                return false;
        } else if (this.device != null ^
                conference.device != null) {
            return false;
        }

        // Equality of the nested message depends entirely on ConferenceData.equals.
        if (this.data != null &&
                conference.data != null) {
            if (!this.data
                    .equals(conference.data))
                return false;
        } else if (this.data != null ^
                conference.data != null) {
            return false;
        }

        if (this.state != null &&
                conference.state != null) {
            if (!this.state
                    .equals(conference.state))
                return false;
        } else if (this.state != null ^
                conference.state != null) {
            return false;
        }

        if (this.type != null &&
                conference.type != null) {
            if (!this.type
                    .equals(conference.type))
                return false;
        } else if (this.type != null ^
                conference.type != null) {
            return false;
        }

        if (this.muted != null &&
                conference.muted != null) {
            if (!this.muted
                    .equals(conference.muted))
                return false;
        } else if (this.muted != null ^
                conference.muted != null) {
            return false;
        }

        if (this.locked != null &&
                conference.locked != null) {
            if (!this.locked
                    .equals(conference.locked))
                return false;
        } else if (this.locked != null ^
                conference.locked != null) {
            return false;
        }

        if (this.moderated != null &&
                conference.moderated != null) {
            if (!this.moderated
                    .equals(conference.moderated))
                return false;
        } else if (this.moderated != null ^
                conference.moderated != null) {
            return false;
        }

        if (this.collapsed != null &&
                conference.collapsed != null) {
            if (!this.collapsed
                    .equals(conference.collapsed))
                return false;
        } else if (this.collapsed != null ^
                conference.collapsed != null) {
            return false;
        }

        if (this.presenterId != null &&
                conference.presenterId != null) {
            if (!this.presenterId
                    .equals(conference.presenterId))
                return false;
        } else if (this.presenterId != null ^
                conference.presenterId != null) {
            return false;
        }

        if (this.screenSharingState != null &&
                conference.screenSharingState != null) {
            if (!this.screenSharingState
                    .equals(conference.screenSharingState))
                return false;
        } else if (this.screenSharingState != null ^
                conference.screenSharingState != null) {
            return false;
        }

        if (this.videoStreamingActive != null &&
                conference.videoStreamingActive != null) {
            if (!this.videoStreamingActive
                    .equals(conference.videoStreamingActive))
                return false;
        } else if (this.videoStreamingActive != null ^
                conference.videoStreamingActive != null) {
            return false;
        }

        if (this.videoStreamsCount != null &&
                conference.videoStreamsCount != null) {
            if (!this.videoStreamsCount
                    .equals(conference.videoStreamsCount))
                return false;
        } else if (this.videoStreamsCount != null ^
                conference.videoStreamsCount != null) {
            return false;
        }

        if (this.recordingStatus != null &&
                conference.recordingStatus != null) {
            if (!this.recordingStatus
                    .equals(conference.recordingStatus))
                return false;
        } else if (this.recordingStatus != null ^
                conference.recordingStatus != null) {
            return false;
        }

        if (this.recordingStartTime != null &&
                conference.recordingStartTime != null) {
            if (!this.recordingStartTime
                    .equals(conference.recordingStartTime))
                return false;
        } else if (this.recordingStartTime != null ^
                conference.recordingStartTime != null) {
            return false;
        }

        if (this.recordingStopTime != null &&
                conference.recordingStopTime != null) {
            if (!this.recordingStopTime
                    .equals(conference.recordingStopTime))
                return false;
        } else if (this.recordingStopTime != null ^
                conference.recordingStopTime != null) {
            return false;
        }

        if (this.recordingPauseTime != null &&
                conference.recordingPauseTime != null) {
            if (!this.recordingPauseTime
                    .equals(conference.recordingPauseTime))
                return false;
        } else if (this.recordingPauseTime != null ^
                conference.recordingPauseTime != null) {
            return false;
        }

        if (this.videoComposerMode != null &&
                conference.videoComposerMode != null) {
            if (!this.videoComposerMode
                    .equals(conference.videoComposerMode))
                return false;
        } else if (this.videoComposerMode != null ^
                conference.videoComposerMode != null) {
            return false;
        }

        if (this.remoteControlEnabled != null &&
                conference.remoteControlEnabled != null) {
            if (!this.remoteControlEnabled
                    .equals(conference.remoteControlEnabled))
                return false;
        } else if (this.remoteControlEnabled != null ^
                conference.remoteControlEnabled != null) {
            return false;
        }

        if (this.mousePointerEnabled != null &&
                conference.mousePointerEnabled != null) {
            if (!this.mousePointerEnabled
                    .equals(conference.mousePointerEnabled))
                return false;
        } else if (this.mousePointerEnabled != null ^
                conference.mousePointerEnabled != null) {
            return false;
        }
        // Reached only when all twenty fields passed the null-aware check above.
        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in the hash of each non-null field, so fields that are equal under
        // equals give the same result. For example, with only muted set to TRUE, whose hash is
        // 1231, the result is 13 ^ 1231 = 1218.
        int hash = 13;
        if (this.servicePermitted != null) {
            hash ^= this.servicePermitted.hashCode();
        }
        if (this.device != null) {
            hash ^= this.device.hashCode();
        }
        if (this.data != null) {
            hash ^= this.data.hashCode();
        }
        if (this.state != null) {
            hash ^= this.state.hashCode();
        }
        if (this.type != null) {
            hash ^= this.type.hashCode();
        }
        if (this.muted != null) {
            hash ^= this.muted.hashCode();
        }
        if (this.locked != null) {
            hash ^= this.locked.hashCode();
        }
        if (this.moderated != null) {
            hash ^= this.moderated.hashCode();
        }
        if (this.collapsed != null) {
            hash ^= this.collapsed.hashCode();
        }
        if (this.presenterId != null) {
            hash ^= this.presenterId.hashCode();
        }
        if (this.screenSharingState != null) {
            hash ^= this.screenSharingState.hashCode();
        }
        if (this.videoStreamingActive != null) {
            hash ^= this.videoStreamingActive.hashCode();
        }
        if (this.videoStreamsCount != null) {
            hash ^= this.videoStreamsCount.hashCode();
        }
        if (this.recordingStatus != null) {
            hash ^= this.recordingStatus.hashCode();
        }
        if (this.recordingStartTime != null) {
            hash ^= this.recordingStartTime.hashCode();
        }
        if (this.recordingStopTime != null) {
            hash ^= this.recordingStopTime.hashCode();
        }
        if (this.recordingPauseTime != null) {
            hash ^= this.recordingPauseTime.hashCode();
        }
        if (this.videoComposerMode != null) {
            hash ^= this.videoComposerMode.hashCode();
        }
        if (this.remoteControlEnabled != null) {
            hash ^= this.remoteControlEnabled.hashCode();
        }
        if (this.mousePointerEnabled != null) {
            hash ^= this.mousePointerEnabled.hashCode();
        }
        return hash;
    }

    @Override
    public Conference newMessage()
    {
        // Gives protostuff a fresh, all-null message to merge into. That message is not
        // initialized until the required fields arrive.
        return new Conference();
    }

    @Override
    public Class<Conference> typeClass()
    {
        return Conference.class;
    }

    @Override
    public String messageFullName()
    {
        // The fully qualified Java class name is used as the message's full name.
        return Conference.class.getName();
    }

    @Override
    public String messageName()
    {
        // The simple class name, without the package, is used as the message name.
        return Conference.class.getSimpleName();
    }

    @Override
    public boolean isInitialized(Conference message)
    {
        // True only when device, data and type are all non-null. These are the same three fields
        // whose absence makes writeTo throw. Optional fields play no part here.
        return !(message.device == null ||
                message.data == null ||
                message.type == null);
    }

    @Override
    public String getFieldName(int number)
    {
        // Turns a wire tag into its field name. Any tag outside 1 to 20 gives null.
        switch(number)
        {
        case 1:
            return "servicePermitted";
        case 2:
            return "device";
        case 3:
            return "data";
        case 4:
            return "state";
        case 5:
            return "type";
        case 6:
            return "muted";
        case 7:
            return "locked";
        case 8:
            return "moderated";
        case 9:
            return "collapsed";
        case 10:
            return "presenterId";
        case 11:
            return "screenSharingState";
        case 12:
            return "videoStreamingActive";
        case 13:
            return "videoStreamsCount";
        case 14:
            return "recordingStatus";
        case 15:
            return "recordingStartTime";
        case 16:
            return "recordingStopTime";
        case 17:
            return "recordingPauseTime";
        case 18:
            return "videoComposerMode";
        case 19:
            return "remoteControlEnabled";
        case 20:
            return "mousePointerEnabled";
        default:
            return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        // An unknown name gives 0, which is the same value mergeFrom treats as the end of input,
        // so 0 never names a real field.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    @Override
    public void mergeFrom(Input input, Conference message) throws IOException
    {
        // Reads one tag per pass until readFieldNumber returns 0. The schema is passed to
        // readFieldNumber, and each tag chooses which field receives the next value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Creates the list lazily on the first tag 1 value. Each later tag 1 value is
                    // appended, so merging twice builds up entries instead of replacing them.
                    if (message.servicePermitted == null) {
                        message.servicePermitted = new ArrayList<String>();
                    }
                    message.servicePermitted.add(String.valueOf(input.readString()));
                    break;
                case 2:
                    message.device = input.readString();
                    break;
                case 3:
                    // Merges into the data object that is already present and reads the nested
                    // body with ConferenceData's schema, so a repeated tag 3 combines its
                    // contents.
                    message.data = input.mergeObject(message.data, ConferenceData.getSchema());
                    break;
                case 4:
                    message.state = String.valueOf(input.readString());
                    break;                    
                case 5:
                    message.type = String.valueOf(input.readString());
                    break;
                case 6:
                    // Scalar tags overwrite the field, so when a tag repeats, the last value read
                    // wins. The primitive result is boxed into the Boolean field.
                    message.muted = (input.readBool());
                    break;
                case 7:
                    message.locked = (input.readBool());
                    break;
                case 8:
                    message.moderated = (input.readBool());
                    break;
                case 9:
                    message.collapsed = (input.readBool());
                    break;
                case 10:
                    message.presenterId = (input.readString());
                    break;
                case 11:
                    message.screenSharingState = (String.valueOf(input.readString()));
                    break;
                case 12:
                    message.videoStreamingActive  = (input.readBool());
                    break;
                case 13:
                    // The int32 read is boxed into videoStreamsCount. A repeated tag 13 keeps only
                    // the last count.
                    message.videoStreamsCount = (input.readInt32());
                    break;
                case 14:
                    message.recordingStatus = (input.readString());
                    break;
                case 15:
                    // The int64 value is boxed into a Long. Tags 16 and 17 below follow the same
                    // overwrite rule.
                    message.recordingStartTime = (input.readInt64());
                    break;
                case 16:
                    message.recordingStopTime = (input.readInt64());
                    break;
                case 17:
                    message.recordingPauseTime = (input.readInt64());
                    break;
                case 18:
                    message.videoComposerMode = (input.readString());
                    break;
                case 19:
                    message.remoteControlEnabled = (input.readBool());
                    break;
                case 20:
                    message.mousePointerEnabled = (input.readBool());
                    break;
                default:
                    // Tags outside 1 to 20 are handed to the Input with this schema instead of
                    // being stored. The loop then continues with the next tag.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, Conference message) throws IOException
    {
        // Writes each non-null list element as its own tag 1 entry with the repeated flag set.
        // Null elements are dropped silently, and a null list writes nothing.
        if (message.servicePermitted != null)
            for (String servicePermitted : message.servicePermitted) {
              if (servicePermitted != null)
                output.writeString(1, servicePermitted, true);
            }

        // The three required checks run in tag order after earlier tags have been written. For
        // example, when only type is null, tags 1 to 4 are already in the output before the
        // exception is thrown.
        if(message.device == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.device, false);

        if(message.data == null)
            throw new UninitializedMessageException(message);
        // The nested message is written through ConferenceData's schema, which handles its body.
        output.writeObject(3, message.data, ConferenceData.getSchema(), false);

        // Each optional field is written only when non-null, so absent values leave no tag in the
        // output.
        if(message.state != null)
            output.writeString(4, message.state, false);

        if(message.type == null)
            throw new UninitializedMessageException(message);
        output.writeString(5, message.type, false);

        if(message.muted != null)
            output.writeBool(6, message.muted, false);

        if(message.locked != null)
            output.writeBool(7, message.locked, false);

        if(message.moderated != null)
            output.writeBool(8, message.moderated, false);

        if(message.collapsed != null)
            output.writeBool(9, message.collapsed, false);

        if(message.presenterId != null)
            output.writeString(10, message.presenterId, false);

        if(message.screenSharingState != null)
            output.writeString(11, message.screenSharingState, false);

        if(message.videoStreamingActive != null)
            output.writeBool(12, message.videoStreamingActive, false);

        // The boxed count is unboxed for writeInt32, which is safe here only because of the null
        // check just above.
        if(message.videoStreamsCount != null)
            output.writeInt32(13, message.videoStreamsCount, false);

        if(message.recordingStatus != null)
            output.writeString(14, message.recordingStatus, false);

        // The three recording times go out as int64 on tags 15 to 17, matching what mergeFrom
        // reads back.
        if(message.recordingStartTime != null)
            output.writeInt64(15, message.recordingStartTime, false);

        if(message.recordingStopTime != null)
            output.writeInt64(16, message.recordingStopTime, false);

        if(message.recordingPauseTime != null)
            output.writeInt64(17, message.recordingPauseTime, false);

        if(message.videoComposerMode != null)
            output.writeString(18, message.videoComposerMode, false);

        if(message.remoteControlEnabled != null)
            output.writeBool(19, message.remoteControlEnabled, false);

        if(message.mousePointerEnabled != null)
            output.writeBool(20, message.mousePointerEnabled, false);
    }
}
