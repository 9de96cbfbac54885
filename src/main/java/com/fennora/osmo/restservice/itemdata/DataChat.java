package com.fennora.osmo.restservice.itemdata;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.im.ChatContent;
import net.norrilio.webclient.protobuf.im.ChatListEntry;

/**
 * The data model to describe a chat.
 * Contains all the data and related operations.
 */
public class DataChat  implements Comparable<DataChat> {

    private String id;
    private HashMap<String, DataChatParticipant> participants;
    private boolean active = false;
    private String chatName;
    private DataChatMessage teaser;
    private int unreadMessages = 0;
    private List<DataChatMessage> messages;
    /**
     * -1 until setNextPageIndicator is called.
     */
    private long nextPageIndicator = -1;
    private boolean unread = false;
    private boolean isGroup = false;
    /**
     * These maps are returned by reference; callers fill and read them directly.
     */
    private HashMap<String, Long> joinedEvents = new HashMap<>();
    private HashMap<String, Long> leftEvents = new HashMap<>();

    // Default constructor
    public DataChat() {

    }

    /*
     * Constructor for building a chat
     */
    public DataChat(String id, HashMap<String, DataChatParticipant> participants, boolean active, String chatName, boolean isGroup) {
        this.id = id;
        // The map is stored by reference, not copied.
        this.participants = participants;
        this.active = active;
        this.chatName = chatName;
        this.isGroup = isGroup;
    }

    /**
     * method to determine if this is a group chat
     * @return the group chat indicator result
     */
    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * method to know if this chat has unread messages
     * @return the unread indicator result
     */
    public boolean isUnread() {
        return unread;
    }

    /**
     * method to get the number of unread messages that this chat has
     * @return the unread messages count result
     */
    public int getUnreadMessages() {
        return unreadMessages;
    }

    /**
     * method to set this chat as unread property
     */
    public void setUnread(boolean isUnread){
        // Each setUnread(true) adds one to the count, and false resets it to zero. For example,
        // three true calls give 3.
        unread = isUnread;

        if (unread) {
            unreadMessages++;
        }
        else {
            unreadMessages = 0;
        }
    }

    /**
     * method to check if this chat has neither non-system messages nor a non-empty teaser
     * @return the chat empty indicator result
     */
    public boolean isEmpty() {
        // Empty means no non-system messages, and the teaser is missing or empty.
        return  !hasNonSystemMessages() &&
                (teaser == null || (teaser != null && teaser.isEmpty()));
    }

    private boolean hasNonSystemMessages() {
        int messagesCount  = 0;

        if (hasMessages()) {
            for (DataChatMessage msg : messages) {
                if (msg != null &&  !msg.isSystemMessage()) {
                    messagesCount++;
                }
            }
        }
        return messagesCount > 0;
    }
    /**
     * method to determine if this chat is active or not.
     * @return the chat  indicator
     */
    public boolean isActive() {
        return active;
    }

    /**
     * getter method  for the identifier of this chat
     * @return the chat id result
     */
    public String getId() {
        return id;
    }

    /**
     * setter method  for the identifier of this chat
     * @param id parameter
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * getter method for the last message in the message list
     * @return the last message result
     */
    public DataChatMessage getLastMessage() {
        // Holds the lock so the size check and the read see the same list. With no messages it
        // falls back to the teaser.
        synchronized (this) {

            if (hasMessages()) {
                return messages.get((messages.size() - 1));
            } else {
                return teaser;
            }

        }
    }

    /**
     * getter method for the next page indicator
     * @return the next page indicator
     */
    public long getNextPageIndicator() {
        return nextPageIndicator;
    }

    /*getter method for the last non system message in the message list*/
    public DataChatMessage getLastNonSystemMessage() {
        synchronized (this) {
            if (hasMessages()) {
                // Walks back from the end of the list, which is insertion order unless
                // pruneEmptyMessages has sorted it.
                for (int i = messages.size() - 1; i != -1; i--) {
                    DataChatMessage temp = messages.get(i);
                    if (!temp.isSystemMessage()) {
                        return temp;
                    }
                }
            }
            return this.teaser;
        }
    }

    /**
     * getter method for determine if this chat has any message in the
     * message list
     * @return the has message indicator result
     */
    public boolean hasMessages() {
        return messages != null && messages.size() > 0;
    }

    /**
     * getter method for the this chat messages list
     * @return the messages
     **/
    public List<DataChatMessage> getMessages() {
        // Returns the live list without taking the lock.
        return messages;
    }

    public void setMessages(List<DataChatMessage> messages) {
        synchronized (this) {
            this.messages = messages;
        }
    }


    public DataChatMessage getTeaser() {
        return teaser;
    }

    /**
     * setter method for the teaser associated to this chat
     * @param teaser parameter
     */
    public void setTeaser(DataChatMessage teaser) {
        this.teaser = teaser;
    }

    /**
     * getter method for the chat participants
     * @return the participants list result
     */
    public HashMap<String, DataChatParticipant> getParticipants() {
        synchronized (this) {
            return participants;
        }
    }

    /**
     * setter method for the chat participants
     * @param participants parameter
     */
    public void setParticipants(HashMap<String, DataChatParticipant> participants) {
        synchronized (this) {
            this.participants = participants;
        }
    }

    /**
     * getter method for the participant from the participants list for a particular im address
     * @param imAddress param
     * @return the participants associate with im address result
     */
    public DataChatParticipant getParticipantByImAddress(String imAddress) {
        synchronized (this) {
            return participants.get(imAddress);
        }
    }

    /**
     * setter method for the participant from the participants list for a particular im address
     */
    public void setParticipantByImAddress(String imAddress, DataChatParticipant participant) {
        synchronized (this) {
            participants.put(imAddress, participant);
        }
    }
    /**
     * method to clear from all the participant associated by IM address
     * @param imAddress param by im address
     */
    public void removeParticipantByImAddress(String imAddress) {
        synchronized (this) {
            this.participants.remove(imAddress);
        }
    }

    /**
     * getter method for the chat name string
     * @return the chat name result
     */
    public String getChatName() {
        return chatName;
    }

    /**
     * setter method for the chatName string
     * @param chatName the chat name
     */
    private void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void remove(DataChatMessage message) {
        synchronized (this) {
            if (messages != null) {
                this.messages.remove(message);
            }
        }
    }

    /**
     * getter method for the chat participants
     * @return the participants list and related action result
     */
    public ArrayList<String> getParticipantsList() {
        synchronized (this) {
            // Returns a copy of the keys, so callers can iterate it without holding the lock.
            return new ArrayList<>(participants.keySet());
        }
    }

    /**
     * method creating the chat items display
     * @param context parameter
     * @return the chat items display result
     */
    public String getChatDisplayTitle(Context context) {
        String result = "";

        if ( getIsGroup() ) {
            if (!TextUtils.isEmpty(getChatName())) {
                result = getChatName();
            }
            else {
                result = context.getString(R.string.groupChat);
            }
        }
        else {
            if (getParticipants() != null && getParticipants().size() > 0) {
                // HashMap order is not defined, so with more than one participant, which one is
                // picked is arbitrary.
                DataChatParticipant participant = (DataChatParticipant) getParticipants().values().toArray()[0];
                Contact participantContact = Contacts.getInstance().retrieveContactByImAddress(participant.getImAddress());
                if (TextUtils.isEmpty(participantContact.getFirstName()) && TextUtils.isEmpty(participantContact.getLastName())) {
                    result = participant.getDisplayName();
                } else if (TextUtils.isEmpty(participantContact.getFirstName())) {
                    result = participantContact.getLastName();
                } else {
                    result = participantContact.getFirstName() + " " + participantContact.getLastName();
                }
            }
        }

        // A title that equals the user's own IM address (ignoring case), or that is empty, is
        // replaced by the generic chat label.
        if ( result.equalsIgnoreCase(RestUser.getInstance().getUserIMAddress()) || result.isEmpty() ) {
            result = context.getString(R.string.chat);
        }

        return result;
    }


    @Override
    public int compareTo(DataChat o) {
        DataChatMessage myLastMessage = getLastNonSystemMessage();
        DataChatMessage chatFromListLastMessage = o == null ? null : o.getLastNonSystemMessage();
        // This is a reference check; two chats that both have no message compare as 0.
        if (myLastMessage == chatFromListLastMessage) {
            return 0;
        }
        else if (myLastMessage != null && chatFromListLastMessage != null) {
            long mine = myLastMessage.getTimestamp();
            long chatComparer = chatFromListLastMessage.getTimestamp();
            // The arguments are swapped so newer sorts first. For example, mine 100 and other 200
            // gives a positive result, so the other chat comes first.
            return Long.compare(chatComparer, mine);
        }
        else {
            // A chat with no message sorts after one that has a message. A null o counts as having
            // no message.
            return myLastMessage == null ? 1 : -1;
        }
    }

    public String getMessageDisplay(Context context) {
        String messagePreviewDisplay = "";
        DataChatMessage message = getLastNonSystemMessage();
        // An empty last message falls back to the teaser.
        if (message == null || message.isEmpty()) {
            message = getTeaser();
        }
        if (message != null) {
            String messagePreview = message.getMessage(context);
            // An attachment, or a missing text, shows the shared-file label instead of the text.
            if (message.getAttachment() != null || messagePreview == null) {
                messagePreview = context.getString(R.string.sharedFile);
            }
            if (message.getSenderDisplayName() != null) {
                if (message.isMyMessage()) {
                    messagePreviewDisplay += context.getString(R.string.you) + ": " + messagePreview;
                } else if (message.getSenderDisplayName() != null) {
                    messagePreviewDisplay += message.getSenderDisplayName() + ": " + messagePreview;
                }
            }
            else {
                if (message.isMyMessage()) {
                    messagePreview = context.getString(R.string.you) + ": " + messagePreview;
                }
                messagePreviewDisplay += messagePreview;
            }
            // A deleted message replaces the whole preview built above.
            if (message.isDeleted()) {
                messagePreviewDisplay = context.getString(R.string.message_deleted);
            }
        }
        return messagePreviewDisplay;
    }
    // sort the messages and, if the load size is below 1, remove every
    // message that is not a pending (history) message from the list.
    private void pruneEmptyMessages(long loadSize) {
        if (!hasMessages() ) {
            return;
        }

        // make sure the data is sorted before we start pruning.
        Collections.sort(messages);

        // A loadSize of 1 or more keeps every message. Below 1, every message that is not pending
        // is removed, and null entries are kept.
        if (loadSize >= 1) {
            return;
        }
        Iterator<DataChatMessage> temp = messages.iterator();
        while (temp.hasNext()) {
            DataChatMessage message = temp.next();
            if (message == null) {
                continue;
            }
            if (!message.isPending()) {
                temp.remove();
            }
        }
    }

    /**
     * method to updating the chat content
     * @param chat parameter
     **/
    public void updateWithChatHistory(DataChat chat) {
        if (!TextUtils.isEmpty(chat.chatName))
            this.chatName = chat.chatName;

        // A deleted teaser is taken even when empty, so the deletion shows in the preview.
        if (chat.teaser != null && (!chat.teaser.isEmpty() || chat.teaser.isDeleted())) {
            this.teaser = chat.teaser;
        }

        // This only ever turns active on, never off.
        if (chat.active) {
            this.active = true;
        }
        // isGroup is always taken from the other chat.
        isGroup = chat.isGroup;

        if (chat.participants != null) {
            // The other chat's map is shared from now on, not copied.
            this.participants = chat.participants;
        }

        if (chat.hasMessages()) {
            for (DataChatMessage msg : chat.messages) {
                // Empty messages are skipped. Duplicates are dropped in addMessage.
                if (msg != null && !msg.isEmpty()) {
                    addMessage(msg);
                }
            }
        }
    }

    public void addMessage(DataChatMessage message) {
        synchronized (this) {
            if (messages == null) {
                messages = new ArrayList<>();
            }

            // contains uses DataChatMessage.equals, which makes each add a linear scan.
            if (!messages.contains(message)) {
                messages.add(message);
            }
        }
    }

    /**
     * method to adding the messages content to the chat
     * @param ld param
     * @param messageList param
     **/
    public void updateWithChatHistoryContents(long ld, List<ChatContent> messageList) {

        for (int i = 0; i < messageList.size(); i++) {
            ChatContent msg = messageList.get(i);
            DataChatMessage  item = DataChatMessage.fromChatContent(msg);
            // Marked pending before adding, so pruneEmptyMessages keeps them and
            // getHistoryMessagesCount counts them.
            item.setPending(true);
            addMessage(item);
        }
        // With ld below 1, every message that is not pending is removed after sorting.
        pruneEmptyMessages(ld);
    }

    /**
     * setter method for the next page indicator
     * @param nextPageIndicator the next page indicator
     */
    public void setNextPageIndicator(long nextPageIndicator) {
        this.nextPageIndicator = nextPageIndicator;
    }

    /**
     * getter method to determine how many history message need to be updated
     * @return the history messages count associated with the chat item result
     */
    public long getHistoryMessagesCount() {
        long historyCount  = 0;

        if (hasMessages()) {
            for (DataChatMessage msg : messages) {
                if (msg != null && msg.isPending()) {
                    historyCount++;
                }
            }
        }

        return historyCount;
    }

    /**
     * getter method for the joined events
     * @return the joined events
     */
    public HashMap<String, Long> getJoinedEvents() {
        return joinedEvents;
    }

    /**
     * getter method for the left events
     * @return the leftEvents
     */
    public HashMap<String, Long> getLeftEvents() {
        return leftEvents;
    }
    /**
     * This constructor is used to build up a chat object from a chat list entry
     * that comes back from the server. The information in that entry is used to
     * build up a DataChat, its participants and its teaser.
     * @param chatListEntry param.
     */
    public DataChat(ChatListEntry chatListEntry) {
        // A non-null but empty group id still marks the chat as a group, while the id itself falls
        // back to the first participant.
        if (chatListEntry.getGroupChatId() != null) {
            isGroup = true;
            setChatName(chatListEntry.getGroupChatName());
        }

        // Always true here, since both fields start null. The other methods can then use them
        // without null checks.
        if (participants == null) {
            participants = new HashMap<>();
        }

        if (messages == null) {
            messages= new ArrayList<>();
        }

        // grab the row's participant list
        List<String> chatParticipants = chatListEntry.getParticipantsList();

        // if a 'groupChatId' exists, store that. Otherwise, get the address of the first
        // chat participant and store that.
        if (chatListEntry.getGroupChatId() != null && chatListEntry.getGroupChatId().length() > 0) {
            setId(chatListEntry.getGroupChatId());

        } else if (chatParticipants != null && chatParticipants.size() > 0) {
            setId(chatParticipants.get(0));
        }

        // grab the row's participant list and construct DataChatParticipants out of them
        if (chatParticipants!= null) {
            for (int j = 0; j < chatParticipants.size(); j++) {
                DataChatParticipant participant = DataChatParticipant.createParticipant(
                        chatParticipants.get(j)
                );
                // A repeated address collapses into a single entry.
                setParticipantByImAddress(chatParticipants.get(j), participant);
            }
        }
        // if we have a teaser for this chat, put that in as well.

        if (chatListEntry.getTeaser() != null) {
            teaser = DataChatMessage.fromChatContent(chatListEntry.getTeaser());
        }

        // A count of 0 or less leaves unread false and the count at 0.
        if (chatListEntry.getUnreadMsgCounter()>0){
            unreadMessages = chatListEntry.getUnreadMsgCounter();
            unread = true;
        }
    }
}
