/*
 * Answers an attachment-list query with a required user id, optional participant and group chat
 * ids, and a list of ChatAttachment messages. writeTo requires userId and writes each non-null
 * attachment as a nested message through ChatAttachment's schema. mergeFrom builds each nested
 * attachment through that same schema and appends it to the list. The object is its own schema,
 * and Java serialization passes through GraphIOUtil to these methods.
 */
package net.norrilio.webclient.protobuf.im;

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

public final class ChatAttachmentListResponse implements Externalizable,
		Message<ChatAttachmentListResponse>, Schema<ChatAttachmentListResponse> {

	/**
	 * The shared instance is returned as the schema by cachedSchema. The schema methods read only
	 * their message argument.
	 */
	public static ChatAttachmentListResponse getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	static final ChatAttachmentListResponse DEFAULT_INSTANCE = new ChatAttachmentListResponse();

	private String userId;
	private String participantId;
	private String groupChatId;
	private List<ChatAttachment> attachments;

	/**
	 * Leaves userId null, so the object fails isInitialized and writeTo until setUserId or the
	 * one-argument constructor supplies it.
	 */
	public ChatAttachmentListResponse() {

	}

	// getters and setters

	// userId

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	// attachments

	public List<ChatAttachment> getAttachmentsList() {
		return attachments;
	}

	public void setAttachmentsList(List<ChatAttachment> attachments) {
		this.attachments = attachments;
	}

	// java serialization

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<ChatAttachmentListResponse> cachedSchema() {
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public ChatAttachmentListResponse newMessage() {
		return new ChatAttachmentListResponse();
	}

	public Class<ChatAttachmentListResponse> typeClass() {
		return ChatAttachmentListResponse.class;
	}

	public String messageName() {
		return ChatAttachmentListResponse.class.getSimpleName();
	}

	public String messageFullName() {
		return ChatAttachmentListResponse.class.getName();
	}

	/**
	 * Only userId is required; the other three fields may be null.
	 */
	public boolean isInitialized(ChatAttachmentListResponse message) {
		return message.userId != null;
	}

	public void mergeFrom(Input input, ChatAttachmentListResponse message)
			throws IOException {
		for (int number = input.readFieldNumber(this);; number = input
				.readFieldNumber(this)) {
			switch (number) {
			case 0:
				return;
			case 1:
				message.userId = input.readString();
				break;
			case 2:
				message.participantId = input.readString();
				break;
			case 3:
				message.groupChatId = input.readString();
				break;
			case 4:
				// The attachments list is created on first use and then appended to. Merging into
				// a response that already holds attachments extends the list, and a response with
				// no field-4 entries keeps it null.
				if (message.attachments == null)
					message.attachments = new ArrayList<ChatAttachment>();
				// mergeObject with a null value makes a fresh ChatAttachment from the schema and
				// fills it from the nested message.
				message.attachments.add(input
				        .mergeObject(null, ChatAttachment.getSchema()));
				break;
			default:
				input.handleUnknownField(number, this);
			}
		}
	}

	public void writeTo(Output output, ChatAttachmentListResponse message)
			throws IOException {
		// userId is checked before anything is written, so a missing id throws before this method
		// produces any output.
		if (message.userId == null)
			throw new UninitializedMessageException(message);
		output.writeString(1, message.userId, false);

		if (message.participantId != null)
			output.writeString(2, message.participantId, false);

		if (message.groupChatId != null)
			output.writeString(3, message.groupChatId, false);

		// Null list entries are skipped. Each nested attachment runs ChatAttachment.writeTo, which
		// throws if any of its five fields is null, after userId, any ids and earlier attachments
		// have already been written.
		if (message.attachments != null) {
			for (ChatAttachment attachments : message.attachments) {
				if (attachments != null)
					output.writeObject(4, attachments, ChatAttachment
					        .getSchema(), true);
			}
		}
	}

	public String getFieldName(int number) {
		switch (number) {
		case 1:
			return "userId";
		case 2:
			return "participantId";
		case 3:
			return "groupChatId";
		case 4:
			return "attachments";
		default:
			return null;
		}
	}

	public int getFieldNumber(String name) {
		final Integer number = __fieldMap.get(name);
		return number == null ? 0 : number.intValue();
	}

	private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
	static {
		__fieldMap.put("userId", 1);
		__fieldMap.put("participantId", 2);
		__fieldMap.put("groupChatId", 3);
		__fieldMap.put("attachments", 4);
	}

	/**
	 * Each field is compared null-safely. attachments uses List.equals, so element order and
	 * ChatAttachment.equals decide whether the lists match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || !(obj instanceof ChatAttachmentListResponse))
			return false;
		ChatAttachmentListResponse m = (ChatAttachmentListResponse) obj;

		// Perform comparison for each fields
		if (((userId != null) && (m.userId != null))) {
			if (!userId.equals(m.userId))
				return false;
		} else {
			// One of them is null, but not both
			if ((userId == null) ^ (m.userId == null))
				return false;
		}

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

		if (((attachments != null) && (m.attachments != null))) {
			if (!attachments.equals(m.attachments))
				return false;
		} else {
			// One of them is null, but not both
			if ((attachments == null) ^ (m.attachments == null))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// XOR of 13 with the hash of each non-null field; the list hash comes from List.hashCode
		// over the attachments.
		int hashCode = 13;

		hashCode = userId != null ? hashCode ^ userId.hashCode() : hashCode;
		hashCode = participantId != null ? hashCode
		        ^ participantId.hashCode() : hashCode;
		hashCode = groupChatId != null ? hashCode ^ groupChatId.hashCode()
		        : hashCode;
		hashCode = attachments != null ? hashCode ^ attachments.hashCode()
		        : hashCode;
		return hashCode;
	}

	/**
	 * Sets only userId, which is enough for isInitialized and for writeTo to get past its
	 * required-field check.
	 */
	public ChatAttachmentListResponse(String userId) {
		this.userId = userId;
	}

}
