/*
 * Holds four optional values (a string id, an integer type, a string schedule time and an integer
 * duration) and encodes them as protostuff fields 1 to 4. The class is its own schema. A single
 * shared DEFAULT_INSTANCE is returned by getSchema and cachedSchema, and its mergeFrom and writeTo
 * act on the message passed in, not on the schema object. Java serialization goes through
 * readExternal and writeExternal, which give this object to GraphIOUtil as both message and
 * schema. Null means absent: unset fields are skipped on write and left as they are on read.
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

public final class ConferenceRecurrenceException implements Externalizable,
		Message<ConferenceRecurrenceException>,
		Schema<ConferenceRecurrenceException> {

	public static Schema<ConferenceRecurrenceException> getSchema() {
		return DEFAULT_INSTANCE;
	}

	public static ConferenceRecurrenceException getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * The one schema object shared by every instance. Each schema method works only on its message
	 * argument, so this instance's own fields play no part in encoding or decoding.
	 */
	static final ConferenceRecurrenceException DEFAULT_INSTANCE = new ConferenceRecurrenceException();

	private String recurrenceId;
	private Integer type;
	private String scheduleTime;
	private Integer duration;

	public ConferenceRecurrenceException() {
	}

	// getters and setters

	// recurrenceId

	public String getRecurrenceId() {
		return recurrenceId;
	}

	public void setRecurrenceId(String recurrenceId) {
		this.recurrenceId = recurrenceId;
	}

	// type

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	// scheduleTime

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	// duration

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	// java serialization

	public void readExternal(ObjectInput in) throws IOException {
		// Merges in place: fields present in the stream overwrite the current values, and fields
		// absent from the stream keep theirs.
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<ConferenceRecurrenceException> cachedSchema() {
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public ConferenceRecurrenceException newMessage() {
		return new ConferenceRecurrenceException();
	}

	public Class<ConferenceRecurrenceException> typeClass() {
		return ConferenceRecurrenceException.class;
	}

	public String messageName() {
		return ConferenceRecurrenceException.class.getSimpleName();
	}

	public String messageFullName() {
		return ConferenceRecurrenceException.class.getName();
	}

	public boolean isInitialized(ConferenceRecurrenceException message) {
		// No field is required here, so any instance may be written, even one with all four fields
		// null.
		return true;
	}

	public void mergeFrom(Input input, ConferenceRecurrenceException message)
			throws IOException {
		// readFieldNumber returns 0 once the message ends, and that is the only way out of this
		// otherwise endless loop.
		for (int number = input.readFieldNumber(this);; number = input
				.readFieldNumber(this)) {
			switch (number) {
			case 0:
				return;
			case 1:
				message.recurrenceId = input.readString();
				break;
			case 2:
				// A repeated tag is not an error; the last value read for a field wins.
				message.type = input.readInt32();
				break;
			case 3:
				message.scheduleTime = input.readString();
				break;
			case 4:
				message.duration = input.readInt32();
				break;
			default:
				// Tags other than 1 to 4 are handed back to the input to skip, so a stream
				// carrying extra fields can still be read.
				input.handleUnknownField(number, this);
			}
		}
	}

	public void writeTo(Output output, ConferenceRecurrenceException message)
			throws IOException {
		// Each null field is left out, so an empty instance writes no fields at all. The false
		// flag marks a single value rather than a repeated one.
		if (message.recurrenceId != null)
			output.writeString(1, message.recurrenceId, false);

		if (message.type != null)
			output.writeInt32(2, message.type, false);

		if (message.scheduleTime != null)
			output.writeString(3, message.scheduleTime, false);

		if (message.duration != null)
			output.writeInt32(4, message.duration, false);
	}

	public String getFieldName(int number) {
		switch (number) {

		case 1:
			return "recurrenceId";
		case 2:
			return "type";
		case 3:
			return "scheduleTime";
		case 4:
			return "duration";
		default:
			return null;
		}
	}

	public int getFieldNumber(String name) {
		final Integer number = __fieldMap.get(name);
		// Unknown names give 0, the number mergeFrom treats as end of message, so 0 never names a
		// real field.
		return number == null ? 0 : number.intValue();
	}

	private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
	static {
		__fieldMap.put("recurrenceId", 1);
		__fieldMap.put("type", 2);
		__fieldMap.put("scheduleTime", 3);
		__fieldMap.put("duration", 4);
	}

	@Override
	public int hashCode() {
		// Folds the set fields together by XOR from a seed of 13. XOR ignores order, so moving the
		// same text from recurrenceId to scheduleTime gives the same hash, although equals still
		// tells the two apart.
		int result = 13;
		if (recurrenceId != null) {
			result ^= recurrenceId.hashCode();
		}
		if (type != null) {
			result ^= type.hashCode();
		}
		if (scheduleTime != null) {
			result ^= scheduleTime.hashCode();
		}
		if (duration != null) {
			result ^= duration.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null || !(obj instanceof ConferenceRecurrenceException))
			return false;
		final ConferenceRecurrenceException other = (ConferenceRecurrenceException) obj;
		// Each field is checked the same way. If both are set, they are compared with equals. Both
		// null counts as a match, and exactly one null (the XOR test) is a mismatch.
		if (recurrenceId != null && other.recurrenceId != null) {
			if (!recurrenceId.equals(other.recurrenceId)) {
				return false;
			}
		} else if ((recurrenceId == null) ^ (other.recurrenceId == null)) {
			return false;
		}

		if (type != null && other.type != null) {
			if (!type.equals(other.type)) {
				return false;
			}
		} else if ((type == null) ^ (other.type == null)) {
			return false;
		}

		if (scheduleTime != null && other.scheduleTime != null) {
			if (!scheduleTime.equals(other.scheduleTime)) {
				return false;
			}
		} else if ((scheduleTime == null) ^ (other.scheduleTime == null)) {
			return false;
		}

		if (duration != null && other.duration != null) {
			if (!duration.equals(other.duration)) {
				return false;
			}
		} else if ((duration == null) ^ (other.duration == null)) {
			return false;
		}

		return true;
	}

}
