/*
 * Wraps a single required chat id string as protostuff field 1. The class is its own schema:
 * DEFAULT_INSTANCE is returned by getSchema and cachedSchema, and its methods work on the message
 * argument. Java serialization delegates to GraphIOUtil with this object in both roles. writeTo
 * throws UninitializedMessageException while chatId is null, and reading a stream without field 1
 * leaves it null.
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
import java.util.HashMap;

public final class CreateChatIdForConference implements Externalizable,
		Message<CreateChatIdForConference>, Schema<CreateChatIdForConference> {

	public static Schema<CreateChatIdForConference> getSchema() {
		return DEFAULT_INSTANCE;
	}

	public static CreateChatIdForConference getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	static final CreateChatIdForConference DEFAULT_INSTANCE = new CreateChatIdForConference();

	private String chatId;

	public CreateChatIdForConference() {
	}

	/**
	 * The argument is stored as given; a null here is accepted until the message is written.
	 */
	public CreateChatIdForConference(String chatId) {
		this.chatId = chatId;
	}

	// getters and setters

	// chatId

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	// java serialization

	public void readExternal(ObjectInput in) throws IOException {
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<CreateChatIdForConference> cachedSchema() {
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public CreateChatIdForConference newMessage() {
		return new CreateChatIdForConference();
	}

	public Class<CreateChatIdForConference> typeClass() {
		return CreateChatIdForConference.class;
	}

	public String messageName() {
		return CreateChatIdForConference.class.getSimpleName();
	}

	public String messageFullName() {
		return CreateChatIdForConference.class.getName();
	}

	public boolean isInitialized(CreateChatIdForConference message) {
		// The single field is required, so an instance is ready to write exactly when chatId is
		// non-null.
		return message.chatId != null;
	}

	public void mergeFrom(Input input, CreateChatIdForConference message)
			throws IOException {
		// Loops until readFieldNumber returns 0 at the end of the message. If tag 1 appears twice,
		// the later string replaces the earlier one, and any other tag is skipped.
		for (int number = input.readFieldNumber(this);; number = input
				.readFieldNumber(this)) {
			switch (number) {
			case 0:
				return;
			case 1:
				message.chatId = input.readString();
				break;
			default:
				input.handleUnknownField(number, this);
			}
		}
	}

	public void writeTo(Output output, CreateChatIdForConference message)
			throws IOException {
		// With no chatId the write stops before any output; otherwise exactly one non-repeated
		// string field is emitted.
		if (message.chatId == null)
			throw new UninitializedMessageException(message);
		output.writeString(1, message.chatId, false);
	}

	public String getFieldName(int number) {
		switch (number) {
		case 1:
			return "chatId";
		default:
			return null;
		}
	}

	public int getFieldNumber(String name) {
		final Integer number = __fieldMap.get(name);
		// Gives 1 for "chatId" and 0 for any other name; 0 is the end-of-message marker, never a
		// field.
		return number == null ? 0 : number.intValue();
	}

	private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
	static {
		__fieldMap.put("chatId", 1);
	}

	@Override
	public int hashCode() {
		// An unset chatId leaves the seed 13; otherwise the result is 13 XOR the string's hash.
		int result = 13;
		if (chatId != null) {
			result ^= chatId.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null || !(obj instanceof CreateChatIdForConference))
			return false;
		final CreateChatIdForConference other = (CreateChatIdForConference) obj;
		// Both null counts as equal, exactly one null (the XOR test) as unequal, and two set
		// values are compared with equals.
		if (chatId != null && other.chatId != null) {
			if (!chatId.equals(other.chatId)) {
				return false;
			}
		} else if ((chatId == null) ^ (other.chatId == null)) {
			return false;
		}

		return true;
	}

}
