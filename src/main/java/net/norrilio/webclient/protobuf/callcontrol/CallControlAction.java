/*
 * Defines a call-control request as a protostuff message with thirty optional slots, one for each
 * kind of action, numbered 1 to 30 on the wire. The same class acts as both the message and its
 * protostuff Schema, so reading and writing go through mergeFrom and writeTo here. Each slot in
 * turn is delegated to the schema of its own nested type. Java serialization is routed through the
 * same schema in graph format. The field numbers must stay identical across mergeFrom, writeTo,
 * getFieldName and fieldMap, or names, numbers and values stop matching on read and write. equals
 * and hashCode compare and hash the thirty slots one by one.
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
import java.util.HashMap;

/**
 * Implementing Message and Schema together lets a single instance, DEFAULT_INSTANCE, serve as the
 * schema for every instance. Nothing here enforces that only one action is set: any mix of the
 * thirty slots may be non-null at once, and writeTo emits each of them.
 */
public final class CallControlAction implements Externalizable, Message<CallControlAction>, Schema<CallControlAction>
{

    /**
     * Returns the shared instance as the schema. This works because every Schema method below
     * reads and writes only the message passed in as its argument, never the fields of the
     * instance it is called on.
     */
    public static Schema<CallControlAction> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Hands out the one shared instance rather than a fresh one. The setters change it in place,
     * so a value set on it is seen by every other caller of this method and of getSchema.
     */
    public static CallControlAction getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Created during static initialisation, before the static block below fills fieldMap. This is
     * harmless because the constructor never touches fieldMap, and getFieldNumber is only called
     * once class initialisation has finished.
     */
    static final CallControlAction DEFAULT_INSTANCE = new CallControlAction();

    
    /**
     * Every slot starts as null, meaning absent. writeTo skips null slots, so a slot that was
     * never set does not appear in the output at all.
     */
    private MakeCall makeCall;
    private AcceptCall acceptCall;
    private DropCall dropCall;
    private HoldCall holdCall;
    private RetrieveCall retrieveCall;
    private HandoverCall handoverCall;
    private TransferCall transferCall;
    private MergeCalls mergeCalls;
    private AddWebConference addWebConference;
    private JoinConference joinConference;
    private DropConference dropConference;
    private MuteConference muteConference;
    private UnmuteConference unmuteConference;
    private LockConference lockConference;
    private UnlockConference unlockConference;
    private DropConferenceParticipant dropConferenceParticipant;
    private MuteConferenceParticipant muteConferenceParticipant;
    private UnmuteConferenceParticipant unmuteConferenceParticipant;
    private AddToConference addToConference;
    private ChangeParticipantRole changeParticipantRole;
    /**
     * The field is named pickupTeamCall but its type is TeamPickup. The wire name in getFieldName
     * and fieldMap follows the field name, not the type name.
     */
    private TeamPickup pickupTeamCall;
    private NormalizeNumber normalizeNumber;
    private SnapshotCallInfo snapshotCallInfo;
    private Callback callback;
    private SnapshotConference snapshotConference;
    private SnapshotDeviceInfo snapshotDeviceInfo;
    /**
     * The field name begins with get, which is why its accessor becomes getGetMailContent. The
     * wire name used for number 27 is still getMailContent.
     */
    private GetMailContent getMailContent;
    private ControlRecording controlRecording;
    private ControlVideo controlVideo;
    private CreateChatIdForConference createChatIdForConference;

    /**
     * Leaves all thirty slots null. newMessage relies on this to give mergeFrom an empty target to
     * fill.
     */
    public CallControlAction()
    {
        
    }

    // getters and setters

    // makeCall

    public MakeCall getMakeCall()
    {
        return makeCall;
    }


    /**
     * Stores the reference as given, without copying it, so later changes to the passed MakeCall
     * are visible through this message. Passing null removes the slot from what writeTo emits. The
     * other setters follow the same pattern.
     */
    public void setMakeCall(MakeCall makeCall)
    {
        this.makeCall = makeCall;
    }

    // acceptCall

    public AcceptCall getAcceptCall()
    {
        return acceptCall;
    }


    public void setAcceptCall(AcceptCall acceptCall)
    {
        this.acceptCall = acceptCall;
    }

    // dropCall

    public DropCall getDropCall()
    {
        return dropCall;
    }


    public void setDropCall(DropCall dropCall)
    {
        this.dropCall = dropCall;
    }

    // holdCall

    public HoldCall getHoldCall()
    {
        return holdCall;
    }


    public void setHoldCall(HoldCall holdCall)
    {
        this.holdCall = holdCall;
    }

    // retrieveCall

    public RetrieveCall getRetrieveCall()
    {
        return retrieveCall;
    }


    public void setRetrieveCall(RetrieveCall retrieveCall)
    {
        this.retrieveCall = retrieveCall;
    }

    // handoverCall

    public HandoverCall getHandoverCall()
    {
        return handoverCall;
    }


    public void setHandoverCall(HandoverCall handoverCall)
    {
        this.handoverCall = handoverCall;
    }

    // transferCall

    public TransferCall getTransferCall()
    {
        return transferCall;
    }


    /**
     * Setting this slot does not clear any other slot, so a message can carry a transfer together
     * with other actions. The receiving side sees each of them.
     */
    public void setTransferCall(TransferCall transferCall)
    {
        this.transferCall = transferCall;
    }

    // mergeCalls

    public MergeCalls getMergeCalls()
    {
        return mergeCalls;
    }


    public void setMergeCalls(MergeCalls mergeCalls)
    {
        this.mergeCalls = mergeCalls;
    }

    // addWebConference

    public AddWebConference getAddWebConference()
    {
        return addWebConference;
    }


    public void setAddWebConference(AddWebConference addWebConference)
    {
        this.addWebConference = addWebConference;
    }

    // joinConference

    public JoinConference getJoinConference()
    {
        return joinConference;
    }


    public void setJoinConference(JoinConference joinConference)
    {
        this.joinConference = joinConference;
    }

    // dropConference

    public DropConference getDropConference()
    {
        return dropConference;
    }


    public void setDropConference(DropConference dropConference)
    {
        this.dropConference = dropConference;
    }

    // muteConference

    public MuteConference getMuteConference()
    {
        return muteConference;
    }


    public void setMuteConference(MuteConference muteConference)
    {
        this.muteConference = muteConference;
    }

    // unmuteConference

    public UnmuteConference getUnmuteConference()
    {
        return unmuteConference;
    }


    public void setUnmuteConference(UnmuteConference unmuteConference)
    {
        this.unmuteConference = unmuteConference;
    }

    // lockConference

    public LockConference getLockConference()
    {
        return lockConference;
    }


    public void setLockConference(LockConference lockConference)
    {
        this.lockConference = lockConference;
    }

    // unlockConference

    public UnlockConference getUnlockConference()
    {
        return unlockConference;
    }


    public void setUnlockConference(UnlockConference unlockConference)
    {
        this.unlockConference = unlockConference;
    }

    // dropConferenceParticipant

    public DropConferenceParticipant getDropConferenceParticipant()
    {
        return dropConferenceParticipant;
    }


    public void setDropConferenceParticipant(DropConferenceParticipant dropConferenceParticipant)
    {
        this.dropConferenceParticipant = dropConferenceParticipant;
    }

    // muteConferenceParticipant

    public MuteConferenceParticipant getMuteConferenceParticipant()
    {
        return muteConferenceParticipant;
    }


    public void setMuteConferenceParticipant(MuteConferenceParticipant muteConferenceParticipant)
    {
        this.muteConferenceParticipant = muteConferenceParticipant;
    }

    // unmuteConferenceParticipant

    public UnmuteConferenceParticipant getUnmuteConferenceParticipant()
    {
        return unmuteConferenceParticipant;
    }


    public void setUnmuteConferenceParticipant(UnmuteConferenceParticipant unmuteConferenceParticipant)
    {
        this.unmuteConferenceParticipant = unmuteConferenceParticipant;
    }

    // addToConference

    public AddToConference getAddToConference()
    {
        return addToConference;
    }


    public void setAddToConference(AddToConference addToConference)
    {
        this.addToConference = addToConference;
    }

    // changeParticipantRole

    public ChangeParticipantRole getChangeParticipantRole()
    {
        return changeParticipantRole;
    }


    public void setChangeParticipantRole(ChangeParticipantRole changeParticipantRole)
    {
        this.changeParticipantRole = changeParticipantRole;
    }

    // pickupTeamCall

    public TeamPickup getPickupTeamCall()
    {
        return pickupTeamCall;
    }


    /**
     * Stores the value that mergeFrom reads under number 21 and writeTo writes under number 21.
     */
    public void setPickupTeamCall(TeamPickup pickupTeamCall)
    {
        this.pickupTeamCall = pickupTeamCall;
    }

    // normalizeNumber

    public NormalizeNumber getNormalizeNumber()
    {
        return normalizeNumber;
    }


    public void setNormalizeNumber(NormalizeNumber normalizeNumber)
    {
        this.normalizeNumber = normalizeNumber;
    }

    // snapshotCallInfo

    public SnapshotCallInfo getSnapshotCallInfo()
    {
        return snapshotCallInfo;
    }


    public void setSnapshotCallInfo(SnapshotCallInfo snapshotCallInfo)
    {
        this.snapshotCallInfo = snapshotCallInfo;
    }

    // callback

    public Callback getCallback()
    {
        return callback;
    }


    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    // snapshotConference

    public SnapshotConference getSnapshotConference()
    {
        return snapshotConference;
    }


    public void setSnapshotConference(SnapshotConference snapshotConference)
    {
        this.snapshotConference = snapshotConference;
    }

    // snapshotDeviceInfo

    public SnapshotDeviceInfo getSnapshotDeviceInfo()
    {
        return snapshotDeviceInfo;
    }


    public void setSnapshotDeviceInfo(SnapshotDeviceInfo snapshotDeviceInfo)
    {
        this.snapshotDeviceInfo = snapshotDeviceInfo;
    }

    // getMailContent

    public GetMailContent getGetMailContent()
    {
        return getMailContent;
    }


    /**
     * Sets the slot carried under field number 27.
     */
    public void setGetMailContent(GetMailContent getMailContent)
    {
        this.getMailContent = getMailContent;
    }

    // controlRecording

    public ControlRecording getControlRecording()
    {
        return controlRecording;
    }


    public void setControlRecording(ControlRecording controlRecording)
    {
        this.controlRecording = controlRecording;
    }

    // controlVideo

    public ControlVideo getControlVideo()
    {
        return controlVideo;
    }


    public void setControlVideo(ControlVideo controlVideo)
    {
        this.controlVideo = controlVideo;
    }

    // createChatIdForConference

    public CreateChatIdForConference getCreateChatIdForConference()
    {
        return createChatIdForConference;
    }


    public void setCreateChatIdForConference(CreateChatIdForConference createChatIdForConference)
    {
        // This is the highest-numbered slot. A new slot would take number 31 and would need
        // matching entries in mergeFrom, writeTo, getFieldName, fieldMap, equals and hashCode.
        this.createChatIdForConference = createChatIdForConference;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited message in protostuff graph format and merges it into this
        // object, using this object as the schema. Slots already set stay unless the stream
        // carries their field, in which case mergeFrom merges into them. The reading must match
        // the framing that writeExternal produces.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this object with its length prefix, using the graph format. That format can
        // record shared or repeated references to the same object once, which a plain protostuff
        // write does not.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<CallControlAction> cachedSchema()
    {
        // Message side of the dual role. It returns the same shared schema as getSchema, so
        // serialising any instance uses the one schema object.
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public CallControlAction newMessage()
    {
        // Protostuff calls this when it needs an empty target, for example when a nested
        // CallControlAction slot is null during a merge. The result has all slots null.
        return new CallControlAction();
    }

    public Class<CallControlAction> typeClass()
    {
        return CallControlAction.class;
    }

    public String messageName()
    {
        // Yields the unqualified class name, CallControlAction, so a class with the same simple
        // name in another package would report the same value here.
        return CallControlAction.class.getSimpleName();
    }

    public String messageFullName()
    {
        // Unlike messageName, this includes the package, which makes it unique across packages.
        return CallControlAction.class.getName();
    }

    public boolean isInitialized(CallControlAction message)
    {
        // Always true, because none of the thirty slots is required. A message with every slot
        // null is valid, and when written by writeTo it produces an empty body.
        return true;
    }

    public void mergeFrom(Input input, CallControlAction message) throws IOException
    {
        // The loop has no condition. It ends only when case 0 returns or when the input throws.
        // Each pass reads the next field number and merges one value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                // A field number of 0 means the input has no more fields for this message.
                // getFieldNumber also returns 0 for unknown names, the same value that ends this
                // loop.
                case 0:
                    return;
                case 1:
                    // mergeObject is given the current value. If the value is null, the nested
                    // schema supplies a fresh message; if it is already set, the incoming fields
                    // are merged into it. So a field number seen twice in one stream combines both
                    // values instead of keeping only the last one.
                    message.makeCall = input.mergeObject(message.makeCall, MakeCall.getSchema());
                    break;

                case 2:
                    message.acceptCall = input.mergeObject(message.acceptCall, AcceptCall.getSchema());
                    break;

                case 3:
                    message.dropCall = input.mergeObject(message.dropCall, DropCall.getSchema());
                    break;

                case 4:
                    message.holdCall = input.mergeObject(message.holdCall, HoldCall.getSchema());
                    break;

                case 5:
                    message.retrieveCall = input.mergeObject(message.retrieveCall, RetrieveCall.getSchema());
                    break;

                case 6:
                    message.handoverCall = input.mergeObject(message.handoverCall, HandoverCall.getSchema());
                    break;

                case 7:
                    message.transferCall = input.mergeObject(message.transferCall, TransferCall.getSchema());
                    break;

                case 8:
                    message.mergeCalls = input.mergeObject(message.mergeCalls, MergeCalls.getSchema());
                    break;

                case 9:
                    // Uses the AddWebConference schema for number 9. Each case must pair its
                    // number with the same type that writeTo uses for that number, or the nested
                    // bytes are decoded with the wrong schema.
                    message.addWebConference = input.mergeObject(message.addWebConference, AddWebConference.getSchema());
                    break;

                case 10:
                    message.joinConference = input.mergeObject(message.joinConference, JoinConference.getSchema());
                    break;

                case 11:
                    message.dropConference = input.mergeObject(message.dropConference, DropConference.getSchema());
                    break;

                case 12:
                    message.muteConference = input.mergeObject(message.muteConference, MuteConference.getSchema());
                    break;

                case 13:
                    message.unmuteConference = input.mergeObject(message.unmuteConference, UnmuteConference.getSchema());
                    break;

                case 14:
                    message.lockConference = input.mergeObject(message.lockConference, LockConference.getSchema());
                    break;

                case 15:
                    message.unlockConference = input.mergeObject(message.unlockConference, UnlockConference.getSchema());
                    break;

                case 16:
                    message.dropConferenceParticipant = input.mergeObject(message.dropConferenceParticipant, DropConferenceParticipant.getSchema());
                    break;

                case 17:
                    message.muteConferenceParticipant = input.mergeObject(message.muteConferenceParticipant, MuteConferenceParticipant.getSchema());
                    break;

                case 18:
                    message.unmuteConferenceParticipant = input.mergeObject(message.unmuteConferenceParticipant, UnmuteConferenceParticipant.getSchema());
                    break;

                case 19:
                    message.addToConference = input.mergeObject(message.addToConference, AddToConference.getSchema());
                    break;

                case 20:
                    message.changeParticipantRole = input.mergeObject(message.changeParticipantRole, ChangeParticipantRole.getSchema());
                    break;

                case 21:
                    // Number 21 is read with the TeamPickup schema into pickupTeamCall, the one
                    // case where the field name and the type name differ.
                    message.pickupTeamCall = input.mergeObject(message.pickupTeamCall, TeamPickup.getSchema());
                    break;

                case 22:
                    message.normalizeNumber = input.mergeObject(message.normalizeNumber, NormalizeNumber.getSchema());
                    break;

                case 23:
                    message.snapshotCallInfo = input.mergeObject(message.snapshotCallInfo, SnapshotCallInfo.getSchema());
                    break;

                case 24:
                    message.callback = input.mergeObject(message.callback, Callback.getSchema());
                    break;

                case 25:
                    message.snapshotConference = input.mergeObject(message.snapshotConference, SnapshotConference.getSchema());
                    break;

                case 26:
                    message.snapshotDeviceInfo = input.mergeObject(message.snapshotDeviceInfo, SnapshotDeviceInfo.getSchema());
                    break;

                case 27:
                    // Number 27 fills getMailContent. Reading and writing this slot goes only
                    // through the field, never through the getGetMailContent accessor.
                    message.getMailContent = input.mergeObject(message.getMailContent, GetMailContent.getSchema());
                    break;

                case 28:
                    message.controlRecording = input.mergeObject(message.controlRecording, ControlRecording.getSchema());
                    break;

                case 29:
                    message.controlVideo = input.mergeObject(message.controlVideo, ControlVideo.getSchema());
                    break;

                case 30:
                    // The last known number. Any number above 30, or any one not listed, reaches
                    // the default branch.
                    message.createChatIdForConference = input.mergeObject(message.createChatIdForConference, CreateChatIdForConference.getSchema());
                    break;

                default:
                    // Unknown numbers are handed back to the input, which skips the value. Data
                    // written with a larger set of fields can still be read; the extra fields are
                    // not kept, so they are gone when the message is written again.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, CallControlAction message) throws IOException
    {

        // Fields are written in ascending number order and only when non-null. The final false
        // marks each field as a single value, not a repeated one. An object whose slots are all
        // null writes no fields.
        if(message.makeCall != null)
             output.writeObject(1, message.makeCall, MakeCall.getSchema(), false);


        if(message.acceptCall != null)
             output.writeObject(2, message.acceptCall, AcceptCall.getSchema(), false);


        if(message.dropCall != null)
             output.writeObject(3, message.dropCall, DropCall.getSchema(), false);


        if(message.holdCall != null)
             output.writeObject(4, message.holdCall, HoldCall.getSchema(), false);


        if(message.retrieveCall != null)
             output.writeObject(5, message.retrieveCall, RetrieveCall.getSchema(), false);


        // Number 6 pairs with the HandoverCall schema, matching case 6 in mergeFrom. Changing
        // either side alone breaks reading of data written by the other.
        if(message.handoverCall != null)
             output.writeObject(6, message.handoverCall, HandoverCall.getSchema(), false);


        if(message.transferCall != null)
             output.writeObject(7, message.transferCall, TransferCall.getSchema(), false);


        if(message.mergeCalls != null)
             output.writeObject(8, message.mergeCalls, MergeCalls.getSchema(), false);


        if(message.addWebConference != null)
             output.writeObject(9, message.addWebConference, AddWebConference.getSchema(), false);


        if(message.joinConference != null)
             output.writeObject(10, message.joinConference, JoinConference.getSchema(), false);


        if(message.dropConference != null)
             output.writeObject(11, message.dropConference, DropConference.getSchema(), false);


        if(message.muteConference != null)
             output.writeObject(12, message.muteConference, MuteConference.getSchema(), false);


        if(message.unmuteConference != null)
             output.writeObject(13, message.unmuteConference, UnmuteConference.getSchema(), false);


        if(message.lockConference != null)
             output.writeObject(14, message.lockConference, LockConference.getSchema(), false);


        if(message.unlockConference != null)
             output.writeObject(15, message.unlockConference, UnlockConference.getSchema(), false);


        if(message.dropConferenceParticipant != null)
             output.writeObject(16, message.dropConferenceParticipant, DropConferenceParticipant.getSchema(), false);


        if(message.muteConferenceParticipant != null)
             output.writeObject(17, message.muteConferenceParticipant, MuteConferenceParticipant.getSchema(), false);


        if(message.unmuteConferenceParticipant != null)
             output.writeObject(18, message.unmuteConferenceParticipant, UnmuteConferenceParticipant.getSchema(), false);


        if(message.addToConference != null)
             output.writeObject(19, message.addToConference, AddToConference.getSchema(), false);


        if(message.changeParticipantRole != null)
             output.writeObject(20, message.changeParticipantRole, ChangeParticipantRole.getSchema(), false);


        // The TeamPickup value is written under number 21 with the TeamPickup schema, mirroring
        // case 21 in mergeFrom.
        if(message.pickupTeamCall != null)
             output.writeObject(21, message.pickupTeamCall, TeamPickup.getSchema(), false);


        if(message.normalizeNumber != null)
             output.writeObject(22, message.normalizeNumber, NormalizeNumber.getSchema(), false);


        if(message.snapshotCallInfo != null)
             output.writeObject(23, message.snapshotCallInfo, SnapshotCallInfo.getSchema(), false);


        if(message.callback != null)
             output.writeObject(24, message.callback, Callback.getSchema(), false);


        if(message.snapshotConference != null)
             output.writeObject(25, message.snapshotConference, SnapshotConference.getSchema(), false);


        if(message.snapshotDeviceInfo != null)
             output.writeObject(26, message.snapshotDeviceInfo, SnapshotDeviceInfo.getSchema(), false);


        if(message.getMailContent != null)
             output.writeObject(27, message.getMailContent, GetMailContent.getSchema(), false);


        if(message.controlRecording != null)
             output.writeObject(28, message.controlRecording, ControlRecording.getSchema(), false);


        if(message.controlVideo != null)
             output.writeObject(29, message.controlVideo, ControlVideo.getSchema(), false);


        // This is the last slot written. Adding a slot means adding a write here with the same
        // number used in mergeFrom.
        if(message.createChatIdForConference != null)
             output.writeObject(30, message.createChatIdForConference, CreateChatIdForConference.getSchema(), false);

    }

    public String getFieldName(int number)
    {
        // Maps a number back to its wire name. Formats that write field names rather than numbers
        // use this when writing. Every entry must be the exact inverse of the matching entry in
        // fieldMap.
        switch(number)
        {
            case 1: return "makeCall";
            case 2: return "acceptCall";
            case 3: return "dropCall";
            case 4: return "holdCall";
            case 5: return "retrieveCall";
            case 6: return "handoverCall";
            case 7: return "transferCall";
            case 8: return "mergeCalls";
            case 9: return "addWebConference";
            case 10: return "joinConference";
            case 11: return "dropConference";
            case 12: return "muteConference";
            case 13: return "unmuteConference";
            case 14: return "lockConference";
            case 15: return "unlockConference";
            case 16: return "dropConferenceParticipant";
            case 17: return "muteConferenceParticipant";
            case 18: return "unmuteConferenceParticipant";
            case 19: return "addToConference";
            case 20: return "changeParticipantRole";
            case 21: return "pickupTeamCall";
            case 22: return "normalizeNumber";
            case 23: return "snapshotCallInfo";
            case 24: return "callback";
            case 25: return "snapshotConference";
            case 26: return "snapshotDeviceInfo";
            case 27: return "getMailContent";
            case 28: return "controlRecording";
            case 29: return "controlVideo";
            case 30: return "createChatIdForConference";
            // Returns null for 0, for negative numbers and for any number above 30.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // Looks the name up in the static map. An unknown name or a null key is not found, since
        // no null key is ever put in the map.
        Integer number = fieldMap.get(name);
        // Unboxes the found value, or gives 0 when the name was not found. For example, makeCall
        // gives 1 and an unknown name gives 0.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once in the static block below and not changed afterwards. Lookups happen only
     * through getFieldNumber.
     */
    private static final HashMap<String, Integer> fieldMap = new HashMap<String, Integer>();
    static
    {
        // Each put is the inverse of a case in getFieldName. For example, getFieldName(1) returns
        // makeCall and this entry maps makeCall back to 1.
        fieldMap.put("makeCall", 1);
        fieldMap.put("acceptCall", 2);
        fieldMap.put("dropCall", 3);
        fieldMap.put("holdCall", 4);
        fieldMap.put("retrieveCall", 5);
        fieldMap.put("handoverCall", 6);
        fieldMap.put("transferCall", 7);
        fieldMap.put("mergeCalls", 8);
        fieldMap.put("addWebConference", 9);
        fieldMap.put("joinConference", 10);
        fieldMap.put("dropConference", 11);
        fieldMap.put("muteConference", 12);
        fieldMap.put("unmuteConference", 13);
        fieldMap.put("lockConference", 14);
        fieldMap.put("unlockConference", 15);
        fieldMap.put("dropConferenceParticipant", 16);
        fieldMap.put("muteConferenceParticipant", 17);
        fieldMap.put("unmuteConferenceParticipant", 18);
        fieldMap.put("addToConference", 19);
        fieldMap.put("changeParticipantRole", 20);
        // The key is the field name pickupTeamCall, not the type name TeamPickup, matching case 21
        // in getFieldName.
        fieldMap.put("pickupTeamCall", 21);
        fieldMap.put("normalizeNumber", 22);
        fieldMap.put("snapshotCallInfo", 23);
        fieldMap.put("callback", 24);
        fieldMap.put("snapshotConference", 25);
        fieldMap.put("snapshotDeviceInfo", 26);
        // The key getMailContent matches case 27 in getFieldName. Looking up getGetMailContent
        // would return 0.
        fieldMap.put("getMailContent", 27);
        fieldMap.put("controlRecording", 28);
        fieldMap.put("controlVideo", 29);
        fieldMap.put("createChatIdForConference", 30);

    }

    @Override
    public boolean equals(Object instance) {

        // Identity is checked first, so comparing an object with itself returns without visiting
        // any of the thirty slots.
        if (this == instance)
            return true;
        
        // Only CallControlAction instances can be equal. Since the class is final, no subclass can
        // reach this point with a different layout.
        if(instance == null || !(instance instanceof CallControlAction))
        {
            return false;
        }
        else
        {
            // The cast is safe here because the instanceof test above has already passed.
            CallControlAction other = (CallControlAction) instance;

            // Each slot has three outcomes. Both set means the nested equals decides; exactly one
            // set, caught by the XOR, means not equal; both null means the slot matches and the
            // next one is checked.
            if(makeCall != null && other.makeCall != null)
            {
                if(!makeCall.equals(other.makeCall))
                    return false;
            }
            else if(makeCall == null ^ other.makeCall == null)
            {
                // Reached when one side has makeCall and the other does not. An absent slot never
                // equals a present one, even if the present one is empty.
                return false;
            }
                
            if(acceptCall != null && other.acceptCall != null)
            {
                if(!acceptCall.equals(other.acceptCall))
                    return false;
            }
            else if(acceptCall == null ^ other.acceptCall == null)
            {
                return false;
            }
                
            if(dropCall != null && other.dropCall != null)
            {
                if(!dropCall.equals(other.dropCall))
                    return false;
            }
            else if(dropCall == null ^ other.dropCall == null)
            {
                return false;
            }
                
            if(holdCall != null && other.holdCall != null)
            {
                if(!holdCall.equals(other.holdCall))
                    return false;
            }
            else if(holdCall == null ^ other.holdCall == null)
            {
                return false;
            }
                
            if(retrieveCall != null && other.retrieveCall != null)
            {
                if(!retrieveCall.equals(other.retrieveCall))
                    return false;
            }
            else if(retrieveCall == null ^ other.retrieveCall == null)
            {
                return false;
            }
                
            if(handoverCall != null && other.handoverCall != null)
            {
                if(!handoverCall.equals(other.handoverCall))
                    return false;
            }
            else if(handoverCall == null ^ other.handoverCall == null)
            {
                return false;
            }
                
            if(transferCall != null && other.transferCall != null)
            {
                if(!transferCall.equals(other.transferCall))
                    return false;
            }
            else if(transferCall == null ^ other.transferCall == null)
            {
                return false;
            }
                
            if(mergeCalls != null && other.mergeCalls != null)
            {
                if(!mergeCalls.equals(other.mergeCalls))
                    return false;
            }
            else if(mergeCalls == null ^ other.mergeCalls == null)
            {
                return false;
            }
                
            if(addWebConference != null && other.addWebConference != null)
            {
                if(!addWebConference.equals(other.addWebConference))
                    return false;
            }
            else if(addWebConference == null ^ other.addWebConference == null)
            {
                return false;
            }
                
            if(joinConference != null && other.joinConference != null)
            {
                if(!joinConference.equals(other.joinConference))
                    return false;
            }
            else if(joinConference == null ^ other.joinConference == null)
            {
                return false;
            }
                
            if(dropConference != null && other.dropConference != null)
            {
                if(!dropConference.equals(other.dropConference))
                    return false;
            }
            else if(dropConference == null ^ other.dropConference == null)
            {
                return false;
            }
                
            if(muteConference != null && other.muteConference != null)
            {
                if(!muteConference.equals(other.muteConference))
                    return false;
            }
            else if(muteConference == null ^ other.muteConference == null)
            {
                return false;
            }
                
            if(unmuteConference != null && other.unmuteConference != null)
            {
                if(!unmuteConference.equals(other.unmuteConference))
                    return false;
            }
            else if(unmuteConference == null ^ other.unmuteConference == null)
            {
                return false;
            }
                
            if(lockConference != null && other.lockConference != null)
            {
                if(!lockConference.equals(other.lockConference))
                    return false;
            }
            else if(lockConference == null ^ other.lockConference == null)
            {
                return false;
            }
                
            if(unlockConference != null && other.unlockConference != null)
            {
                if(!unlockConference.equals(other.unlockConference))
                    return false;
            }
            else if(unlockConference == null ^ other.unlockConference == null)
            {
                return false;
            }
                
            if(dropConferenceParticipant != null && other.dropConferenceParticipant != null)
            {
                if(!dropConferenceParticipant.equals(other.dropConferenceParticipant))
                    return false;
            }
            else if(dropConferenceParticipant == null ^ other.dropConferenceParticipant == null)
            {
                return false;
            }
                
            // Same three-way rule as every other slot. The first slot that differs returns false
            // and the rest are not checked.
            if(muteConferenceParticipant != null && other.muteConferenceParticipant != null)
            {
                if(!muteConferenceParticipant.equals(other.muteConferenceParticipant))
                    return false;
            }
            else if(muteConferenceParticipant == null ^ other.muteConferenceParticipant == null)
            {
                return false;
            }
                
            if(unmuteConferenceParticipant != null && other.unmuteConferenceParticipant != null)
            {
                if(!unmuteConferenceParticipant.equals(other.unmuteConferenceParticipant))
                    return false;
            }
            else if(unmuteConferenceParticipant == null ^ other.unmuteConferenceParticipant == null)
            {
                return false;
            }
                
            if(addToConference != null && other.addToConference != null)
            {
                if(!addToConference.equals(other.addToConference))
                    return false;
            }
            else if(addToConference == null ^ other.addToConference == null)
            {
                return false;
            }
                
            if(changeParticipantRole != null && other.changeParticipantRole != null)
            {
                if(!changeParticipantRole.equals(other.changeParticipantRole))
                    return false;
            }
            else if(changeParticipantRole == null ^ other.changeParticipantRole == null)
            {
                return false;
            }
                
            if(pickupTeamCall != null && other.pickupTeamCall != null)
            {
                if(!pickupTeamCall.equals(other.pickupTeamCall))
                    return false;
            }
            else if(pickupTeamCall == null ^ other.pickupTeamCall == null)
            {
                return false;
            }
                
            if(normalizeNumber != null && other.normalizeNumber != null)
            {
                if(!normalizeNumber.equals(other.normalizeNumber))
                    return false;
            }
            else if(normalizeNumber == null ^ other.normalizeNumber == null)
            {
                return false;
            }
                
            if(snapshotCallInfo != null && other.snapshotCallInfo != null)
            {
                if(!snapshotCallInfo.equals(other.snapshotCallInfo))
                    return false;
            }
            else if(snapshotCallInfo == null ^ other.snapshotCallInfo == null)
            {
                return false;
            }
                
            if(callback != null && other.callback != null)
            {
                if(!callback.equals(other.callback))
                    return false;
            }
            else if(callback == null ^ other.callback == null)
            {
                return false;
            }
                
            if(snapshotConference != null && other.snapshotConference != null)
            {
                if(!snapshotConference.equals(other.snapshotConference))
                    return false;
            }
            else if(snapshotConference == null ^ other.snapshotConference == null)
            {
                return false;
            }
                
            if(snapshotDeviceInfo != null && other.snapshotDeviceInfo != null)
            {
                if(!snapshotDeviceInfo.equals(other.snapshotDeviceInfo))
                    return false;
            }
            else if(snapshotDeviceInfo == null ^ other.snapshotDeviceInfo == null)
            {
                return false;
            }
                
            if(getMailContent != null && other.getMailContent != null)
            {
                if(!getMailContent.equals(other.getMailContent))
                    return false;
            }
            else if(getMailContent == null ^ other.getMailContent == null)
            {
                return false;
            }
                
            if(controlRecording != null && other.controlRecording != null)
            {
                if(!controlRecording.equals(other.controlRecording))
                    return false;
            }
            else if(controlRecording == null ^ other.controlRecording == null)
            {
                return false;
            }
                
            if(controlVideo != null && other.controlVideo != null)
            {
                if(!controlVideo.equals(other.controlVideo))
                    return false;
            }
            else if(controlVideo == null ^ other.controlVideo == null)
            {
                return false;
            }
                
            // The last slot checked. If it matches as well, control falls through to the final
            // return.
            if(createChatIdForConference != null && other.createChatIdForConference != null)
            {
                if(!createChatIdForConference.equals(other.createChatIdForConference))
                    return false;
            }
            else if(createChatIdForConference == null ^ other.createChatIdForConference == null)
            {
                return false;
            }
                
                
        }
        // Reached only when all thirty slots matched under the three-way rule. Two messages with
        // every slot null are equal.
        return true;
    }
    
    @Override
    public int hashCode() {

        // The starting value is 13. A message with every slot null therefore hashes to 13.
        int hashCode = 13;
        
        // Each non-null slot is folded in with XOR, so the order of the slots does not matter. For
        // example, a makeCall hashing to 6 alone gives 13 ^ 6 = 11. Null slots leave the value
        // unchanged, which keeps it consistent with equals treating two nulls as a match.
        if(makeCall != null)
            hashCode ^= makeCall.hashCode();
        if(acceptCall != null)
            hashCode ^= acceptCall.hashCode();
        if(dropCall != null)
            hashCode ^= dropCall.hashCode();
        if(holdCall != null)
            hashCode ^= holdCall.hashCode();
        if(retrieveCall != null)
            hashCode ^= retrieveCall.hashCode();
        if(handoverCall != null)
            hashCode ^= handoverCall.hashCode();
        if(transferCall != null)
            hashCode ^= transferCall.hashCode();
        if(mergeCalls != null)
            hashCode ^= mergeCalls.hashCode();
        if(addWebConference != null)
            hashCode ^= addWebConference.hashCode();
        if(joinConference != null)
            hashCode ^= joinConference.hashCode();
        if(dropConference != null)
            hashCode ^= dropConference.hashCode();
        if(muteConference != null)
            hashCode ^= muteConference.hashCode();
        if(unmuteConference != null)
            hashCode ^= unmuteConference.hashCode();
        if(lockConference != null)
            hashCode ^= lockConference.hashCode();
        // Skipping null slots here matches the three-way rule in equals, so equal messages produce
        // equal hashes.
        if(unlockConference != null)
            hashCode ^= unlockConference.hashCode();
        if(dropConferenceParticipant != null)
            hashCode ^= dropConferenceParticipant.hashCode();
        if(muteConferenceParticipant != null)
            hashCode ^= muteConferenceParticipant.hashCode();
        if(unmuteConferenceParticipant != null)
            hashCode ^= unmuteConferenceParticipant.hashCode();
        if(addToConference != null)
            hashCode ^= addToConference.hashCode();
        if(changeParticipantRole != null)
            hashCode ^= changeParticipantRole.hashCode();
        if(pickupTeamCall != null)
            hashCode ^= pickupTeamCall.hashCode();
        if(normalizeNumber != null)
            hashCode ^= normalizeNumber.hashCode();
        if(snapshotCallInfo != null)
            hashCode ^= snapshotCallInfo.hashCode();
        if(callback != null)
            hashCode ^= callback.hashCode();
        if(snapshotConference != null)
            hashCode ^= snapshotConference.hashCode();
        if(snapshotDeviceInfo != null)
            hashCode ^= snapshotDeviceInfo.hashCode();
        if(getMailContent != null)
            hashCode ^= getMailContent.hashCode();
        if(controlRecording != null)
            hashCode ^= controlRecording.hashCode();
        if(controlVideo != null)
            hashCode ^= controlVideo.hashCode();
        if(createChatIdForConference != null)
            hashCode ^= createChatIdForConference.hashCode();

        // Two slots whose hashes are the same cancel each other out under XOR. For example, if
        // makeCall and dropCall both hash to 5, then 13 ^ 5 ^ 5 gives 13 again, the same as the
        // empty message.
        return hashCode;
    }

}
