/*
 * Holds a participant id and a group chat id, both optional, as a protostuff message that doubles
 * as its own schema. writeTo writes each non-null id as field 1 or 2, and mergeFrom reads them
 * back until field number 0. isInitialized returns true unconditionally, so an empty request is
 * valid. Java serialization goes through GraphIOUtil using the same methods.
 */
package net.norrilio.webclient.protobuf.im;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class ChatAttachmentListRequest implements Externalizable,
		Message<ChatAttachmentListRequest>, Schema<ChatAttachmentListRequest> {

	/**
	 * The shared instance also serves as the schema through cachedSchema.
	 */
	public static ChatAttachmentListRequest getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	static final ChatAttachmentListRequest DEFAULT_INSTANCE = new ChatAttachmentListRequest();

	private String participantId;
	private String groupChatId;

	/**
	 * No-argument constructor needed by Externalizable.
	 */
	public ChatAttachmentListRequest() {

	}

	// getters and setters

	// participantId

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	// groupChatId

	public String getGroupChatId() {
		return groupChatId;
	}

	public void setGroupChatId(String groupChatId) {
		this.groupChatId = groupChatId;
	}

	// java serialization

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// Merges a length-delimited stream into this object. Ids absent from the stream keep their
		// current values.
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<ChatAttachmentListRequest> cachedSchema() {
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public ChatAttachmentListRequest newMessage() {
		return new ChatAttachmentListRequest();
	}

	public Class<ChatAttachmentListRequest> typeClass() {
		return ChatAttachmentListRequest.class;
	}

	public String messageName() {
		return ChatAttachmentListRequest.class.getSimpleName();
	}

	public String messageFullName() {
		return ChatAttachmentListRequest.class.getName();
	}

	public boolean isInitialized(ChatAttachmentListRequest message) {
		return true;
	}

	public void mergeFrom(Input input, ChatAttachmentListRequest message)
			throws IOException {
		// readFieldNumber returns 0 at the end of the message. A later occurrence of a number
		// overwrites the earlier value, and unknown numbers are skipped.
		for (int number = input.readFieldNumber(this);; number = input
				.readFieldNumber(this)) {
			switch (number) {
			case 0:
				return;
			case 1:
				message.participantId = input.readString();
				break;
			case 2:
				message.groupChatId = input.readString();
				break;
			default:
				input.handleUnknownField(number, this);
			}
		}
	}

	public void writeTo(Output output, ChatAttachmentListRequest message)
			throws IOException {
		// Null ids are omitted, so a request with neither id set serializes to no fields and reads
		// back with both null.
		if (message.participantId != null)
			output.writeString(1, message.participantId, false);

		if (message.groupChatId != null)
			output.writeString(2, message.groupChatId, false);
	}

	public String getFieldName(int number) {
		switch (number) {
		case 1:
			return "participantId";
		case 2:
			return "groupChatId";
		default:
			return null;
		}
	}

	/**
	 * Returns 0 for an unknown name, the same number mergeFrom reads as end of message.
	 */
	public int getFieldNumber(String name) {
		final Integer number = __fieldMap.get(name);
		return number == null ? 0 : number.intValue();
	}

	private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
	static {
		__fieldMap.put("participantId", 1);
		__fieldMap.put("groupChatId", 2);
	}

	/**
	 * Compares each id null-safely: both null counts as equal, and exactly one null does not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || !(obj instanceof ChatAttachmentListRequest))
			return false;
		ChatAttachmentListRequest m = (ChatAttachmentListRequest) obj;

		// Perform comparison for each fields
		if (((participantId != null) && (m.participantId != null))) {
			if (!participantId.equals(m.participantId))
				return false;
		} else {
			// One of them is null, but not both
			if ((participantId == null) ^ (m.participantId == null))
				return false;
		}

		if (((groupChatId != null) && (m.groupChatId != null))) {
			if (!groupChatId.equals(m.groupChatId))
				return false;
		} else {
			// One of them is null, but not both
			if ((groupChatId == null) ^ (m.groupChatId == null))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Starts at 13 and XORs in the hash of each non-null id. If both ids are the same string
		// their hashes cancel, giving 13, the same as when both are null.
		int hashCode = 13;

		hashCode = participantId != null ? hashCode
		        ^ participantId.hashCode() : hashCode;
		hashCode = groupChatId != null ? hashCode ^ groupChatId.hashCode()
		        : hashCode;
		return hashCode;
	}

}
