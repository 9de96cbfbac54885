/*
 * Encodes a conference id and an integer command as protostuff fields 1 and 2, and both must be
 * set before writing. The shared DEFAULT_INSTANCE is the schema for every instance; its mergeFrom
 * fills and its writeTo reads the message argument. readExternal and writeExternal pass this
 * object to GraphIOUtil as message and schema alike. A missing field makes writeTo throw
 * UninitializedMessageException, while mergeFrom leaves unread fields as they were.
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

public final class ControlVideo implements Externalizable,
		Message<ControlVideo>, Schema<ControlVideo> {

	public static Schema<ControlVideo> getSchema() {
		return DEFAULT_INSTANCE;
	}

	public static ControlVideo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	static final ControlVideo DEFAULT_INSTANCE = new ControlVideo();

	private String conferenceId;
	private Integer command;

	public ControlVideo() {
	}

	/**
	 * Stores the arguments as given, nulls included; the required check waits until writeTo.
	 */
	public ControlVideo(String conferenceId, Integer command) {
		this.conferenceId = conferenceId;
		this.command = command;
	}

	// getters and setters

	// conferenceId

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	// command

	public Integer getCommand() {
		return command;
	}

	public void setCommand(Integer command) {
		this.command = command;
	}

	// java serialization

	public void readExternal(ObjectInput in) throws IOException {
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<ControlVideo> cachedSchema() {
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public ControlVideo newMessage() {
		return new ControlVideo();
	}

	public Class<ControlVideo> typeClass() {
		return ControlVideo.class;
	}

	public String messageName() {
		return ControlVideo.class.getSimpleName();
	}

	public String messageFullName() {
		return ControlVideo.class.getName();
	}

	public boolean isInitialized(ControlVideo message) {
		// True only when both fields are non-null, matching what writeTo demands.
		return message.conferenceId != null && message.command != null;
	}

	public void mergeFrom(Input input, ControlVideo message) throws IOException {
		// Reading stops at field number 0, which readFieldNumber returns at the end of the
		// message. The last value for a repeated tag wins, and unknown tags are skipped.
		for (int number = input.readFieldNumber(this);; number = input
				.readFieldNumber(this)) {
			switch (number) {
			case 0:
				return;
			case 1:
				message.conferenceId = input.readString();
				break;
			case 2:
				message.command = input.readInt32();
				break;
			default:
				input.handleUnknownField(number, this);
			}
		}
	}

	public void writeTo(Output output, ControlVideo message) throws IOException {
		// The checks run in field order: conferenceId is written first, so a null command throws
		// only after field 1 is already in the output.
		if (message.conferenceId == null)
			throw new UninitializedMessageException(message);
		output.writeString(1, message.conferenceId, false);

		if (message.command == null)
			throw new UninitializedMessageException(message);
		output.writeInt32(2, message.command, false);
	}

	public String getFieldName(int number) {
		switch (number) {
		case 1:
			return "conferenceId";
		case 2:
			return "command";
		default:
			return null;
		}
	}

	public int getFieldNumber(String name) {
		final Integer number = __fieldMap.get(name);
		// Any name not in the map, including null, maps to 0, which is not a valid field number
		// here.
		return number == null ? 0 : number.intValue();
	}

	private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
	static {
		__fieldMap.put("conferenceId", 1);
		__fieldMap.put("command", 2);
	}

	@Override
	public int hashCode() {
		// Starts at 13 and XORs in each non-null field's hash, so an empty instance hashes to 13.
		int result = 13;
		if (conferenceId != null) {
			result ^= conferenceId.hashCode();
		}
		if (command != null) {
			result ^= command.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null || !(obj instanceof ControlVideo))
			return false;
		final ControlVideo other = (ControlVideo) obj;
		// Two nulls match and a single null (the XOR test) does not; otherwise the values decide
		// through equals.
		if (conferenceId != null && other.conferenceId != null) {
			if (!conferenceId.equals(other.conferenceId)) {
				return false;
			}
		} else if ((conferenceId == null) ^ (other.conferenceId == null)) {
			return false;
		}

		if (command != null && other.command != null) {
			if (!command.equals(other.command)) {
				return false;
			}
		} else if ((command == null) ^ (other.command == null)) {
			return false;
		}

		return true;
	}

}
