/*
 * Holds one chat message for display, built by the static factories, which all go through
 * buildMessage to resolve the sender's display name from Contacts and swap text emoticons for code
 * points. fromChatContent adapts a protobuf ChatContent, then replaces the creation time with the
 * server date and attaches any ChatAttachment. The attachment helpers derive a fixed local file
 * path from the attachment's name and date. That lets the same path serve as a FileProvider URI
 * before a download and as an existence and size check after it. Equality, hashing and ordering
 * use only the timestamp.
 */
package com.fennora.osmo.restservice.itemdata;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.util.ExtensionsKt;
import com.fennora.osmo.util.GeneralUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.im.ChatAttachment;
import net.norrilio.webclient.protobuf.im.ChatContent;

public class DataChatMessage implements Comparable<DataChatMessage> {
    /**
     * Entry i pairs with emoticonCodePoints[i], and replaceEmoticons applies the entries in array
     * order. ">:(" comes before ":(" so that it becomes one symbol rather than ">" followed by the
     * ":(" symbol.
     */
    private final static String[] emoticonStrings = {
            ":-)",
            "^_^",
            ":-(",
            ">:(",
            ";-)",
            ":)",
            "))",
            ":D",
            ":d",
            ":|",
            "||",
            ":(",
            "((",
            ">(",
            ";)"
    };

    private final static int[] emoticonCodePoints = {
            0x1f60a, // :-)
            0x1f606, // ^_^
            0x1f61e, // :-(
            0x1f621, // >:(
            0x1f609, // ;-)
            0x1f60a, // :)
            0x1f60a, // ))
            0x1f601, // :D
            0x1f601, // :d
            0x1f610, // :|
            0x1f610, // ||
            0x1f61e, // :(
            0x1f61e, // ((
            0x1f621, // >(
            0x1f609  // ;)
    };

    /**
     * Alternation of the same strings as emoticonStrings, used only as a quick test of whether any
     * replacement is needed, so the two must stay in step.
     */
    private static final Pattern emoticonPattern = Pattern.compile("(:-\\)|\\^_\\^|:-\\(|>:\\(|;-\\)|:\\)|\\)\\)|:D|:d|:\\||\\|\\||:\\(|\\(\\(|>\\(|;\\))");

    private boolean myMessage = false;
    private boolean pending = false;
    private boolean systemMessage;
    private int systemMessageResId;
    private String id;
    private String sender;
    private String senderDisplayName;
    private String message;
    private long timestamp;
    private ChatAttachment chatAttachment;
    private boolean deleted;
    /**
     * Empty string when absent, otherwise the server deletion date rendered with String.valueOf.
     */
    private String deletedTimeStamp;

    private DataChatMessage() {
    }

    /**
     * An empty message with resId 0 and a null sender yields a bare instance with every field at
     * its default, timestamp 0 included. Otherwise the timestamp starts as the current time and a
     * null deletedTimeStamp is stored as "". Only non-system messages store text, after emoticon
     * replacement. The display name comes from InstantMessaging when the sender matches a contact,
     * else it is the raw sender string.
     */
    private static DataChatMessage buildMessage(String sender, String message, boolean myMessage, boolean systemMessage, int systemMessageResId, String id, boolean isDeleted, String deletedTimeStamp) {
        Contact contact = Contacts.getInstance().retrieveContactByImAddress(sender);
        if (TextUtils.isEmpty(message) && systemMessageResId == 0 && sender == null) {
            return new DataChatMessage();
        }
        DataChatMessage dataChatMessage = new DataChatMessage();
        dataChatMessage.setSender(sender);
        dataChatMessage.setTimestamp(System.currentTimeMillis());
        dataChatMessage.setId(id);

        if (!TextUtils.isEmpty(deletedTimeStamp)) {
            dataChatMessage.setDeletedTimeStamp(deletedTimeStamp);
        } else {
            dataChatMessage.setDeletedTimeStamp("");
        }
        dataChatMessage.setDeleted(isDeleted);
        dataChatMessage.setMyMessage(myMessage);
        dataChatMessage.setSystemMessage(systemMessage);
        if (systemMessage) {
            dataChatMessage.setSystemMessageResId(systemMessageResId);
        } else {
            if (!TextUtils.isEmpty(message)) {
                dataChatMessage.setMessage(replaceEmoticons(message));
            }
        }
        if (contact != null) {
            dataChatMessage.setSenderDisplayName(InstantMessaging.getInstance().assembleParticipantName(contact, false));
        } else {
            dataChatMessage.setSenderDisplayName(sender);
        }
        return dataChatMessage;
    }

    /**
     * The message counts as the user's own when its userId equals the current user's IM address,
     * ignoring case. The timestamp from buildMessage is then overwritten with the content's date,
     * so ordering follows server time.
     */
    static DataChatMessage fromChatContent(ChatContent chatContent) {
        boolean isDeleted = false;
        String dateDeleted = "";
        if(chatContent.getDeleted() != null)
            isDeleted = chatContent.getDeleted();

        if(chatContent.getDateDeleted() != null)
            dateDeleted = String.valueOf(chatContent.getDateDeleted());

        DataChatMessage returnedValue = createMessage(chatContent.getUserId(), chatContent.getMessage(), chatContent.getUserId().equalsIgnoreCase(RestUser.getInstance().getUserIMAddress()), chatContent.getMessageId(), isDeleted, dateDeleted);
        returnedValue.setTimestamp(chatContent.getDate());
        returnedValue.setChatAttachment(chatContent.getAttachment());

        return returnedValue;
    }

    /**
     * Returns null when attachment is null or the public storage directory does not exist.
     * Otherwise it builds, without creating anything, dir + "/" + base + "_" + base.hashCode() +
     * "_" + attachment date + "." + extension. Base and extension come from the ExtensionsKt
     * helpers applied to the last path segment with ".". The date keeps same-named files apart.
     */
    private File getAttachmentFile(Context context, ChatAttachment attachment) {
        if(attachment != null) {
            File storagePath = new File(GeneralUtils.getOsmoPublicPath(context).concat("/"));
            if (storagePath.exists()) {
                String fileName = attachment.getFileName() != null ? new File(attachment.getFileName()).getName() : attachment.getFileName();
                String fileNameNoExtension = ExtensionsKt.getStringBeforeLast(fileName, ".");
                String fileExtensionOnly = ExtensionsKt.getStringAfterLast(fileName, ".");
                File file = new File(storagePath.getAbsolutePath().concat("/").concat(fileNameNoExtension).concat("_").concat(String.valueOf(fileNameNoExtension.hashCode())).concat("_").concat(String.valueOf(attachment.getDate())).concat(".").concat(fileExtensionOnly));
                return file;
            }
        }
        return null;
    }

    public static DataChatMessage createMessage(String sender, String message, boolean myMessage, String id, boolean isDeleted, String deletedTimeStamp) {
        return buildMessage(sender, message, myMessage, false, 0, id, isDeleted, deletedTimeStamp);
    }

    /**
     * Starts with no id, no text and not deleted; getMessage produces the visible text later from
     * resId.
     */
    public static DataChatMessage createSystemMessage(String sender, int resId) {
        return buildMessage(sender, "", false, true, resId, null, false, "");
    }

    /**
     * The replacements run only when the pattern finds a match, and then every entry runs across
     * the whole message in order. For example "ok :-))" loses ":-)" first, leaving a lone ")" that
     * no later entry matches.
     */
    private static String replaceEmoticons(String message) {
        Matcher emoticonMatcher = emoticonPattern.matcher(message);
        if (emoticonMatcher.find()) {
            for (int i = 0; i < emoticonStrings.length; i++) {
                message = message.replace(emoticonStrings[i], new StringBuilder().append("").appendCodePoint(emoticonCodePoints[i]));
            }
        }
        return message;
    }

    private void setMyMessage(boolean myMessage) {
        this.myMessage = myMessage;
    }

    private void setSystemMessageResId(int resId) {
        this.systemMessageResId = resId;
    }

    private void setSender(String sender) {
        this.sender = sender;
    }

    private void setSystemMessage(boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    boolean isPending() {
        return pending;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof DataChatMessage) {
            return this.timestamp == ((DataChatMessage) obj).timestamp;
        } else {
            return false;
        }
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    public ChatAttachment getAttachment() {
        return chatAttachment;
    }

    @Nullable
    public Uri getAttachmentFutureUri(Context context, ChatAttachment attachment) {
        if(getAttachmentFile(context, attachment) != null) {
            return FileProvider.getUriForFile(context, "com.torrovo.osmo.provider", getAttachmentFile(context, attachment));
        } else {
            return null;
        }
    }

    @Nullable
    public String getAttachmentSavedPath(Context context, ChatAttachment attachment) {
        File file = getAttachmentFile(context, attachment);
        if(file != null && file.exists())
            return getAttachmentFile(context, attachment).getPath();
        return null;
    }

    public String getDeletedTimeStamp() {
        return deletedTimeStamp;
    }

    public String getId() {
        return id;
    }

    /**
     * System messages ignore the stored text and format the string resource with the sender
     * display name as its argument.
     */
    public String getMessage(Context context) {
        if (!isSystemMessage()) {
            return message;
        } else {
            return context.getString(systemMessageResId, senderDisplayName);
        }
    }

    public String getSender() {
        return sender;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return new Long(timestamp).hashCode();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Also true for system messages, whose text field buildMessage leaves null.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(senderDisplayName) || TextUtils.isEmpty(message);
    }

    public boolean isFileCreated(Context context, ChatAttachment attachment) {
        return getAttachmentSavedPath(context, attachment) != null;
    }

    /**
     * True only when the file exists and its length equals the attachment's declared size. An
     * existing file of another length is logged as an error and reported as false.
     */
    public boolean isFileDownloaded(Context context, ChatAttachment attachment) {
        File file = getAttachmentFile(context, attachment);
        if(file != null && file.exists() && file.length() == attachment.getSize())
        {
            return true;
        }
        if(file != null && file.exists() && file.length() != attachment.getSize())
        {
            Log.e("[DataChatMessage]", "ChatAttachment file size do not match the expected size found '" + file.length() + "' expected '" + attachment.getSize() + "'");
        }
        return false;
    }

    public boolean isMyMessage() {
        return myMessage;
    }

    public boolean isSystemMessage() {
        return systemMessage;
    }

    public void setChatAttachment(ChatAttachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedTimeStamp(String deletedTimeStamp) {
        this.deletedTimeStamp = deletedTimeStamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSenderDisplayName(String displayName) {
        this.senderDisplayName = displayName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(DataChatMessage another) {
        return Long.compare(this.timestamp, another.timestamp);
    }
}
