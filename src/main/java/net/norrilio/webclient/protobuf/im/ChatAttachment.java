/*
 * Describes one file attachment (name, content type, URL, size and date) as a protostuff message
 * that is also its own schema. All five fields are required: isInitialized checks each for null,
 * and writeTo throws UninitializedMessageException at the first one missing. mergeFrom reads
 * fields 1 to 5 until readFieldNumber returns 0, as strings for the first three and 64-bit
 * integers for size and date. Java serialization runs through the same schema methods via
 * GraphIOUtil.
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

public final class ChatAttachment implements Externalizable, Message<ChatAttachment>,
		Schema<ChatAttachment> {

	/**
	 * ChatAttachmentListResponse uses this shared instance as the schema for nested attachments.
	 * The schema methods only touch their message argument.
	 */
	public static Schema<ChatAttachment> getSchema() {
		return DEFAULT_INSTANCE;
	}

	public static ChatAttachment getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	static final ChatAttachment DEFAULT_INSTANCE = new ChatAttachment();

	private String fileName;
	private String contentType;
	private String url;
	private Long size;
	private Long date;

	/**
	 * Leaves every field null, so an object built this way fails isInitialized and writeTo until
	 * all five fields are set.
	 */
	public ChatAttachment() {

	}

	// getters and setters

	// fileName

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	// contentType

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	// url

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// size

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	// date

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	// java serialization

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// Merges a length-delimited graph-format stream into this object. Fields absent from the
		// stream keep whatever value this object already had.
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<ChatAttachment> cachedSchema() {
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public ChatAttachment newMessage() {
		return new ChatAttachment();
	}

	public Class<ChatAttachment> typeClass() {
		return ChatAttachment.class;
	}

	public String messageName() {
		return ChatAttachment.class.getSimpleName();
	}

	public String messageFullName() {
		return ChatAttachment.class.getName();
	}

	/**
	 * True only when all five fields are non-null, matching the checks writeTo makes.
	 */
	public boolean isInitialized(ChatAttachment message) {
		return message.fileName != null && message.contentType != null
				&& message.url != null && message.size != null
				&& message.date != null;
	}

	/**
	 * Each field number overwrites its field, so a repeated number keeps the last value read.
	 * Number 0 ends the loop and unknown numbers are skipped.
	 */
	public void mergeFrom(Input input, ChatAttachment message) throws IOException {
		for (int number = input.readFieldNumber(this);; number = input
				.readFieldNumber(this)) {
			switch (number) {
			case 0:
				return;
			case 1:
				message.fileName = input.readString();
				break;
			case 2:
				message.contentType = input.readString();
				break;
			case 3:
				message.url = input.readString();
				break;
			case 4:
				// size and date are read as int64 and autoboxed into Long.
				message.size = input.readInt64();
				break;
			case 5:
				message.date = input.readInt64();
				break;
			default:
				input.handleUnknownField(number, this);
			}
		}
	}

	public void writeTo(Output output, ChatAttachment message) throws IOException {
		// The checks run field by field in number order. So when url is null, fileName and
		// contentType have already gone to output before the exception is thrown.
		if (message.fileName == null)
			throw new UninitializedMessageException(message);
		output.writeString(1, message.fileName, false);

		if (message.contentType == null)
			throw new UninitializedMessageException(message);
		output.writeString(2, message.contentType, false);

		if (message.url == null)
			throw new UninitializedMessageException(message);
		output.writeString(3, message.url, false);

		if (message.size == null)
			throw new UninitializedMessageException(message);
		output.writeInt64(4, message.size, false);

		if (message.date == null)
			throw new UninitializedMessageException(message);
		output.writeInt64(5, message.date, false);
	}

	public String getFieldName(int number) {
		switch (number) {
		case 1:
			return "fileName";
		case 2:
			return "contentType";
		case 3:
			return "url";
		case 4:
			return "size";
		case 5:
			return "date";
		default:
			return null;
		}
	}

	public int getFieldNumber(String name) {
		final Integer number = __fieldMap.get(name);
		return number == null ? 0 : number.intValue();
	}

	/**
	 * Name-to-number table, filled once in the static block; it mirrors getFieldName in reverse.
	 * getFieldNumber returns 0 for any name not found here.
	 */
	private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
	static {
		__fieldMap.put("fileName", 1);
		__fieldMap.put("contentType", 2);
		__fieldMap.put("url", 3);
		__fieldMap.put("size", 4);
		__fieldMap.put("date", 5);
	}

	/**
	 * Null-safe per field: two nulls count as equal, and exactly one null makes the objects
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || !(obj instanceof ChatAttachment))
			return false;
		ChatAttachment m = (ChatAttachment) obj;

		// Perform comparison for each fields
		if (((fileName != null) && (m.fileName != null))) {
			if (!fileName.equals(m.fileName))
				return false;
		} else {
			// One of them is null, but not both
			if ((fileName == null) ^ (m.fileName == null))
				return false;
		}

		if (((contentType != null) && (m.contentType != null))) {
			if (!contentType.equals(m.contentType))
				return false;
		} else {
			// One of them is null, but not both
			if ((contentType == null) ^ (m.contentType == null))
				return false;
		}

		if (((url != null) && (m.url != null))) {
			if (!url.equals(m.url))
				return false;
		} else {
			// One of them is null, but not both
			if ((url == null) ^ (m.url == null))
				return false;
		}

		if (((size != null) && (m.size != null))) {
			if (!size.equals(m.size))
				return false;
		} else {
			// One of them is null, but not both
			if ((size == null) ^ (m.size == null))
				return false;
		}

		if (((date != null) && (m.date != null))) {
			if (!date.equals(m.date))
				return false;
		} else {
			// One of them is null, but not both
			if ((date == null) ^ (m.date == null))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// XORs the hash of each non-null field into 13, so an attachment with all fields null
		// hashes to 13.
		int hashCode = 13;

		hashCode = fileName != null ? hashCode ^ fileName.hashCode() : hashCode;
		hashCode = contentType != null ? hashCode ^ contentType.hashCode()
				: hashCode;
		hashCode = url != null ? hashCode ^ url.hashCode() : hashCode;
		hashCode = size != null ? hashCode ^ size.hashCode() : hashCode;
		hashCode = date != null ? hashCode ^ date.hashCode() : hashCode;
		return hashCode;
	}

	/**
	 * Sets all five fields at once. Passing every argument non-null gives a message that passes
	 * isInitialized and can be written.
	 */
	public ChatAttachment(String fileName, String contentType, String url,
	        Long size, Long date) {
		this.fileName = fileName;
		this.contentType = contentType;
		this.url = url;
		this.size = size;
		this.date = date;
	}

}
