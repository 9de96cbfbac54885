/*
 * Carries a conference id and an integer command as protostuff fields 1 and 2, and both are
 * required. The class serves as its own schema through the shared DEFAULT_INSTANCE, whose
 * mergeFrom and writeTo act on the message passed in. Java serialization routes through
 * GraphIOUtil with this object as both message and schema. Writing fails with
 * UninitializedMessageException when either field is null, while reading accepts any subset of the
 * fields.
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

public final class ControlRecording implements Externalizable,
		Message<ControlRecording>, Schema<ControlRecording> {

	public static Schema<ControlRecording> getSchema() {
		return DEFAULT_INSTANCE;
	}

	public static ControlRecording getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	static final ControlRecording DEFAULT_INSTANCE = new ControlRecording();

	private String conferenceId;
	private Integer command;

	public ControlRecording() {
	}

	/**
	 * Either argument may still be null; that only surfaces as a failure when the message is
	 * written.
	 */
	public ControlRecording(String conferenceId, Integer command) {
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

	public Schema<ControlRecording> cachedSchema() {
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public ControlRecording newMessage() {
		return new ControlRecording();
	}

	public Class<ControlRecording> typeClass() {
		return ControlRecording.class;
	}

	public String messageName() {
		return ControlRecording.class.getSimpleName();
	}

	public String messageFullName() {
		return ControlRecording.class.getName();
	}

	public boolean isInitialized(ControlRecording message) {
		// Both fields must be set, the same rule writeTo enforces by throwing.
		return message.conferenceId != null && message.command != null;
	}

	public void mergeFrom(Input input, ControlRecording message)
			throws IOException {
		// The loop ends only when readFieldNumber returns 0 at the end of the message. A repeated
		// tag overwrites the earlier value, and tags other than 1 and 2 are skipped through
		// handleUnknownField.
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

	public void writeTo(Output output, ControlRecording message)
			throws IOException {
		// Field 1 is written before command is checked. A message with only conferenceId set
		// therefore fails after that field has already gone to the output.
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
		// Names not in the map give 0, a number no field uses because mergeFrom reads 0 as end of
		// message.
		return number == null ? 0 : number.intValue();
	}

	private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
	static {
		__fieldMap.put("conferenceId", 1);
		__fieldMap.put("command", 2);
	}

	@Override
	public int hashCode() {
		// XOR of the set fields' hashes starting from 13; with both fields null the hash is just
		// 13.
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
		if (obj == null || !(obj instanceof ControlRecording))
			return false;
		final ControlRecording other = (ControlRecording) obj;
		// Null on both sides counts as equal, and null on exactly one side (the XOR test) counts
		// as unequal.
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
