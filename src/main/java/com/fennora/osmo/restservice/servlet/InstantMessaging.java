/*
 * Keeps the app's chat sessions in memory as one shared instance, keyed by chat id, and talks to
 * the server by building RestRequest objects tagged with numeric method ids. Outgoing actions
 * (create or recreate chats, add participants, send, typing, leave, delete, reset unread, upload
 * slot and history paging) first check that eventing is enabled or the user is logged in, then run
 * under this instance's monitor. When this instance is the listener, replies arrive in onResponse
 * or onErrorResponse, which dispatch on the same method id. History replies are merged into the
 * chats map, and changes reach the UI through LiveData fields and local broadcasts. clearAllData
 * empties the map, while setReady(true) sends every known chat to the server again.
 */
package com.fennora.osmo.restservice.servlet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.RestRequest;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.connection.error.RestError;
import com.fennora.osmo.restservice.itemdata.DataChat;
import com.fennora.osmo.restservice.itemdata.DataChatMessage;
import com.fennora.osmo.restservice.itemdata.DataChatParticipant;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.im.AddParticipants;
import net.norrilio.webclient.protobuf.im.ChatHistoryContentsRequest;
import net.norrilio.webclient.protobuf.im.ChatHistoryContentsResponse;
import net.norrilio.webclient.protobuf.im.ChatHistoryListRequest;
import net.norrilio.webclient.protobuf.im.ChatHistoryListResponse;
import net.norrilio.webclient.protobuf.im.ChatListEntry;
import net.norrilio.webclient.protobuf.im.CreateChat;
import net.norrilio.webclient.protobuf.im.ImAction;
import net.norrilio.webclient.protobuf.im.IndicateTyping;
import net.norrilio.webclient.protobuf.im.ResetUnreadMessageCounter;
import net.norrilio.webclient.protobuf.im.SendMessage;
import net.norrilio.webclient.protobuf.im.UploadSlotRequest;
import net.norrilio.webclient.protobuf.im.UploadSlotResponse;

/**
 * Implements protocol and logic handling of Instant Messaging (protobuf and rest).
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class InstantMessaging implements RestResponseListener {

    private static final String TAG = "[InstantMessaging]";

    // The single shared instance, created lazily by getInstance. Static helpers such as
    // handleAllChatsInactiveOnDisconnection and several instance methods reach the state through
    // it rather than through this.
    @SuppressLint("StaticFieldLeak")
    private static InstantMessaging instance;

    // term for path parameter CHAT ID
    public static final String CHAT_ID = "chat-session-id";

    // term for upload CHAT ID
    public static final String CHAT_ID_UPLOAD = "chatId";

    // term for path parameter MESSAGE ID
    public static final String MESSAGE_ID = "message-id";

    // Term for attachment URL
    public static final String ATTACHMENT_URL = "URL";

    // Count of unread chats. setUnreadCounter overwrites it with the server total, putChat and
    // removeChat adjust it, and getUnreadCounter recounts it from the map on every call, replacing
    // whatever value it held.
    private int unreadCounter = 0;

    /**
     * Hold the next page index for chat history list retrieval.
     */
    public long nextPageIndex = -1L;

    /**
     * map in order to keep the information of session using participant id
     */
    public HashMap<String, String> singleChatSessions = new HashMap<>();

    /**
     * the next page index of the chat history list
     */
    private final MutableLiveData<Long> nextPageIndexLiveData = new MutableLiveData<>(null);

    /**
     * use this in order to provide to view model the storage from the memory
     */
    private final MutableLiveData<ArrayList<DataChat>> chatEventsList = new MutableLiveData<>(new ArrayList<>());

    /**
     * Upload url of the file attachment that is ready to be uploaded.
     */
    private MutableLiveData<String> uploadFile = new MutableLiveData<>();

    /**
     * File attachment error. When non-empty it holds an error string
     */
    private MutableLiveData<String> uploadError = new MutableLiveData<>();

    /**
     * Attachment Manager
     */
    private final AttachmentManager attachmentManager = AttachmentManager.getInstance();

    /**
     * to update the sending in progress for the uploading files
     */
    public final MutableLiveData<Boolean> sendInProgressUi = new MutableLiveData<>(null);

    /**
     * Set upload file progress
     */
    public MutableLiveData<Pair<Long, Long>> uploadByteProgress = new MutableLiveData<>();

    // Private so that instances are only obtained through getInstance.
    private InstantMessaging() {

    }

    public static final String im_filename = "filename";
    public static final String im_file_path = "file_absolute_path";
    public static final String im_timestamp = "timestamp";
    public static final String im_type = "type";
    public static final String im_url_id = "url";
    public static final String im_progress = "progress";

    // The context is fetched from the application on each call and not stored, so the singleton
    // holds no context field of its own.
    private Context getAppContext() {
        return OsmoApplication.getOsmoAppContext();
    }

    // Scans every chat and collects the key of each one whose participant lookup by this IM
    // address returns a participant. The matching rule is in DataChat.getParticipantByImAddress.
    // The result is an empty list, never null, when nothing matches. The lock is reentrant, so
    // callers that already hold it, such as updateChatsForContact, can call this.
    private ArrayList<String> findChatIdsByImAddress(final String imAddress) {
        synchronized (this) {
            ArrayList<String> result = new ArrayList<>();

            for (Map.Entry<String, DataChat> chatEntry : chats.entrySet()) {
                // The null and size checks skip chats without participants before the lookup is
                // attempted.
                if (chatEntry.getValue().getParticipants() != null && chatEntry.getValue().getParticipants().size()
                        > 0 && chatEntry.getValue().getParticipantByImAddress(imAddress) != null) {
                    result.add(chatEntry.getKey());
                }
            }

            return result;
        }
    }


    // Reached from onResponse for method id 35, after the response object has been type-checked.
    private void onChatHistoryContentsResponse(ChatHistoryContentsResponse chatHistoryContentsResponse) {
        processChatHistoryContents(chatHistoryContentsResponse);
    }


    // Reached from onResponse for method id 34, after the response object has been type-checked.
    private void onChatHistoryListResponse(ChatHistoryListResponse chatHistoryListResponse) {
        processChatHistoryList(chatHistoryListResponse);
    }

    // Changed only through setReady, and clearAllData sets it to false. createChat returns early
    // only when eventing is disabled and this flag is true, so while it is false chats are still
    // created.
    private boolean ready = false;

    /**
     * True when the chats are synced with the server
     */
    private boolean isReady() {
        return ready;
    }

    /**
     * Hashmap of existing chat sessions with 'chatId' as a key
     */
    public HashMap<String, DataChat> chats = new HashMap<>();

    /**
     * Creates all known chats again on the server.
     */
    private void recreateChats2() {
        // Holding the lock stops putChat, removeChat and clearAllData from changing the map during
        // iteration. createChat takes the same lock again, which works because the monitor is
        // reentrant.
        synchronized (InstantMessaging.this) {
            try {
                for (Map.Entry<String, DataChat> chatEntry : chats.entrySet()) {
                    if (chatEntry != null && chatEntry.getValue() != null) {
                        DataChat dataChat = chatEntry.getValue();
                        // A chat with exactly one participant is sent as a brand-new chat (method
                        // id 30). Any other chat is sent with recreate set and its own id, which
                        // becomes a PUT to that id (method id 32), so the group keeps its id. A
                        // group whose id is empty falls through to the new-chat branch inside
                        // createChat.
                        if (dataChat.getParticipantsList().size() == 1) {
                            createChat(dataChat.getParticipantsList(), false, null, null);
                        } else {
                            createChat(dataChat.getParticipantsList(), true, dataChat.getId(), null);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from any entry ends the loop, so the chats after it are not sent.
                // It is only logged.
                Log.e(TAG, "recreateChats() failed : " + e.getMessage());
            }
        }
    }

    /**
     * Getter
     *
     */
    public static synchronized InstantMessaging getInstance() {
        // The method is static synchronized, so the null check and the creation happen under the
        // class lock and two threads cannot each build an instance.
        if (instance == null) {
            instance = new InstantMessaging();
        }

        return instance;
    }

    // Sends the error text as a broadcast that stays inside this process. It is used when history
    // requests (method ids 34 and 35) fail while this instance is their listener.
    private void broadcastChatError(String errorMsg) {
        Intent intent = new Intent("com.torrovo.osmo.action.IM_ERROR");
        intent.putExtra("com.torrovo.osmo.extra.CHAT_ERROR_MESSAGE", errorMsg);
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    /**
     * To handle all the chats and make them inactive on disconnection
     */
    public static void handleAllChatsInactiveOnDisconnection() {
        Log.d(TAG, "Chats have been made inactive!");

        // getChatList copies the list, but its elements are the same DataChat objects held in the
        // map, so setActive(false) changes the stored chats. Nothing is posted to chatEventsList
        // here.
        ArrayList<DataChat> chatsList = getInstance().getChatList();
        for (int i = 0; i < chatsList.size(); i++) {
            DataChat data = chatsList.get(i);
            data.setActive(false);
        }
    }

    // Carries the chat id, so receivers can tell which chat's contents changed.
    private void broadcastContentUpdate(Context context, String chatId) {
        Intent intent = new Intent("com.torrovo.osmo.action.IM_CONTENT_UPDATE");
        intent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // Merges one page of the chat list. The page index and the server's total unread count are
    // stored first. Each entry then becomes a DataChat that is either added through putChat or
    // folded into the existing object by updateWithChatHistory, so DataChat objects already handed
    // out keep receiving updates.
    private void processChatHistoryList(ChatHistoryListResponse res) {
        synchronized (InstantMessaging.this) {
            Log.i(TAG, "Set chat History List!");

            //update the nextPageIndex of InstantMessaging
            nextPageIndex = res.getNextPageIndex();

            // Broadcasts the unread action only when the total is above zero. For example, a total
            // of 3 broadcasts and a total of 0 does not.
            setUnreadCounter(res.getTotalUnreadMsgCounter());

            if (res.getChatHistoryList() != null) {
                if (res.getChatHistoryList().size() > 0) {
                    for (int i = 0; i < res.getChatHistoryList().size(); i++) {
                        ChatListEntry data = res.getChatHistoryList().get(i);

                        DataChat dataChat = new DataChat(data);

                        // putChat is used instead of a plain put so that a newly seen unread chat
                        // also increments unreadCounter, on top of the total just set above.
                        if (chats != null && !chats.containsKey(dataChat.getId())) {
                            // update back in the instant messaging chats
                            putChat(dataChat.getId(), dataChat);
                        } else if (chats != null) {
                            Log.w(TAG, "Chat " + dataChat + " already exists");
                            DataChat chatDataInMap = chats.get(dataChat.getId());
                            // containsKey was true under the same lock, so get returns the stored
                            // object unless a null value was stored for this key.
                            Objects.requireNonNull(chatDataInMap).updateWithChatHistory(dataChat);
                        } else {
                            Log.w(TAG, "Chats are null");
                        }
                    }
                    // Observers only hear of the new page index and chat list when the page had
                    // entries. The nextPageIndex field above is updated even for an empty page.
                    // postValue can be called from a background thread.
                    nextPageIndexLiveData.postValue(nextPageIndex);
                    // A fresh copy is posted so observers receive a list that later map changes do
                    // not alter.
                    chatEventsList.postValue(new ArrayList<>(chats.values()));
                }
            }
        }

    }

    // The group chat id is used when present. Otherwise the participant id is the map key, which
    // matches getChatHistoryContents sending a one-to-one chat id as the participant id. This
    // method takes no lock of its own.
    private void processChatHistoryContents(ChatHistoryContentsResponse res) {

        String chatId;
        if (res.getGroupChatId() != null) {
            chatId = res.getGroupChatId();
        } else {
            chatId = res.getParticipantId();
        }

        Log.i(TAG, "Set chat History Contents! " + chatId);

        // When both ids are missing, the response is discarded without touching any chat.
        if (chatId == null) {
            return;
        }

        // Contents for a chat that is not in the map are dropped, and the page index is not stored
        // for it.
        if (chats != null && chats.containsKey(chatId)) {

            DataChat dataChat = getInstance().getChatById(chatId);

            // The old indicator has to be read before it is overwritten, because
            // updateWithChatHistoryContents receives the previous value while the chat already
            // holds the new one.
            long prevIndex = dataChat.getNextPageIndicator();
            // save the index of the next page to request
            dataChat.setNextPageIndicator(res.getNextPageIndex());

            if (res.getContentList() != null) {
                if (res.getContentList().size() > 0) {
                    dataChat.updateWithChatHistoryContents(prevIndex, res.getContentList());

                    // update back in the instant messaging chats
                    chats.put(chatId, dataChat);

                    // The broadcast is sent only when the page contained entries. An empty page
                    // updates the indicator silently.
                    broadcastContentUpdate(getAppContext(), chatId);
                }
            }
        }
    }

    // For a group, the group chat id is used as it is. For a one-to-one chat, the participant id
    // is translated through singleChatSessions, and a participant with no entry there gives null.
    // The resolved id is only logged and checked; the value posted is just the upload URL.
    private void handleUploadSlotResponse(UploadSlotResponse uploadSlotResponse) {

        String chatId;
        if (uploadSlotResponse.getGroupChatId() != null) {
            chatId = uploadSlotResponse.getGroupChatId();
        } else {
            chatId = getInstance().singleChatSessions.get(uploadSlotResponse.getParticipantId());
        }

        Log.i(TAG, "set file attachment " + chatId);

        // Without a resolvable chat id the URL is never posted, so observers of uploadFile hear
        // nothing for this slot.
        if (chatId == null) {
            return;
        }

        uploadFile.postValue(uploadSlotResponse.getUploadUrl());
    }

    private void setReady(boolean val) {
        ready = val;
        if (ready) {
            // recreate the known chats on the server
            if (chats != null) {
                if (chats.size() > 0) {
                    // Chats are re-sent only when the flag turns true and the map holds at least
                    // one chat. Setting it to false only clears the flag.
                    recreateChats2();
                }
            }
        }
    }

    // Only messages from other users are renamed. The sender is compared to the contact's IM
    // address ignoring case, and the new name is built with emptyName false, so it holds first and
    // last name when both exist.
    private void updateSenderDisplayName(Contact contact, DataChatMessage chatMessage) {
        if (chatMessage != null && !chatMessage.isMyMessage() && chatMessage.getSender() != null) {
            if (chatMessage.getSender().equalsIgnoreCase(contact.getImaddress())) {
                chatMessage.setSenderDisplayName(assembleParticipantName(contact, false));
            }
        }
    }

    /**
     * Starts ChatContainerActivity to chat with the specified contacts.
     *
     * @param context           context to start chat from
     * @param contactPickerList chat participants, expected to be either 1 for oneToOne or more for group chat
     * @param chatTitle         chat title
     */
    public static void startDirectChat(Context context, ArrayList<String> contactPickerList, String chatTitle) {

        Log.i(TAG, "Start Direct Chat '" + chatTitle + "' with " + contactPickerList.size());

        // The participant list and the title travel as intent extras for the chat activity to
        // read.
        Intent intentChatContainerActivity = new Intent(context, ChatContainerActivity.class);
        intentChatContainerActivity.putExtra("com.torrovo.osmo.extra.CHAT_PARTICIPANTS", contactPickerList);
        intentChatContainerActivity.putExtra("com.torrovo.osmo.extra.CHAT_TITLE", chatTitle);
        // startActivity would throw if no activity handles the intent, so the call is skipped
        // silently when none resolves.
        if (intentChatContainerActivity.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intentChatContainerActivity);
        }
    }


    /**
     * Add participants to a group chat.
     *
     * @param groupChatId The group chat id.
     * @param participants The participants to be added.
     */
    public void addParticipants(String groupChatId, List<String> participants) {

        // When eventing is disabled the method returns silently, without logging.
        if (!RestConstants.isEventingEnabled()) {
            return;
        }

        synchronized (InstantMessaging.this) {
            Log.d(TAG, "Add participants " + (participants != null ? participants.toString() :
                    "'no participants'") + " to chat with id: " + groupChatId);

            AddParticipants addParticipants = new AddParticipants();

            // The list is passed as given, even when null. Only the log line above handles the
            // null case.
            addParticipants.setParticipantsList(participants);

            // RestRequest
            RestRequest<ImAction, Object> request = new RestRequest<>();
            ImAction imAction = new ImAction();
            imAction.setAddParticipants(addParticipants);
            // finalize
            request.setMessageData(imAction);
            // Method id 36, with the group id filled into the CHAT_ID path placeholder. A 409
            // reply for this id counts as handled in onErrorResponse.
            request.setMethodId(36);
            request.addDynamicUrlPartParam(CHAT_ID, groupChatId);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * @param contact   necessary infos for a contact
     * @param emptyName true to use the last name only when there is no first name
     * @return the participant name, or the imAddress when the contact has no name
     */

    public String assembleParticipantName(Contact contact, boolean emptyName) {
        // Collect participant name
        String participantName = "";

        // Worked example with first name F and last name L: emptyName false gives "F L" and
        // emptyName true gives "F". With only L set, either flag gives "L". With neither set, the
        // IM address is returned.
        String sFirstName = contact.getFirstName();
        String sLastName = contact.getLastName();

        // First Name
        if (!TextUtils.isEmpty(sFirstName)) {
            participantName = participantName + sFirstName;
        }

        // The last name is appended when it exists, unless emptyName is true and a first name was
        // already taken. The space is added only when the first name is there.
        if (!TextUtils.isEmpty(sLastName) && (!emptyName || TextUtils.isEmpty(participantName))) {
            // if there is already a first name, we add a white space ' '
            participantName = participantName + (!TextUtils.isEmpty(participantName) ? " " + sLastName :
                    sLastName);
        }

        // if both are empty it takes the imAddress
        if (TextUtils.isEmpty(participantName)) {
            participantName = contact.getImaddress();
        }

        return participantName;
    }

    // Clears the existing map in place, so references obtained from getChats see it empty. It then
    // drops the ready flag. singleChatSessions, unreadCounter and the LiveData values are left as
    // they were.
    public void clearAllData() {
        synchronized (InstantMessaging.this) {
            Log.d(TAG, "Clear all stored chat sessions.");

            if (chats != null) {
                chats.clear();
            }

            setReady(false);
        }
    }

    /**
     * Creates a new chat with the specified participants.
     *
     * @param participants  The participants to chat with
     * @param createNewChat true to recreate the existing group chat given by oldGroupChat
     * @param oldGroupChat  id of the group chat to recreate
     * @param groupTitle    chat name, may be null
     */
    public void createChat(List<String> participants, boolean createNewChat, String oldGroupChat, String groupTitle) {

        // The method returns early only when eventing is disabled and the chats are marked ready.
        // In every other combination it continues.
        if (!RestConstants.isEventingEnabled() && isReady()) {
            return;
        }

        synchronized (InstantMessaging.this) {
            // A null or empty participant list is logged and no request is sent.
            if (participants == null || participants.size() == 0) {
                // no participants == no chat
                Log.e(TAG, "create chat aborted. participant list  " + (participants == null ? "null" :
                        "empty"));
                return;
            }

            Log.d(TAG, "Chat created with participants: " + participants + " chatID: " + oldGroupChat +
                    " and recreate = " + createNewChat);

            // assemble participants list
            CreateChat createChat = new CreateChat();

            // RestRequest
            RestRequest<ImAction, Object> request = new RestRequest<>();

            // This path runs only when recreate is requested and an old group id is given.
            // Recreate with an empty id takes the new-chat branch instead.
            if (createNewChat && !TextUtils.isEmpty(oldGroupChat)) { //Recreate existing groupChats

                createChat.setParticipantsList(participants);

                if (groupTitle != null) {
                    createChat.setChatName(groupTitle);
                }

                ImAction imAction = new ImAction();
                imAction.setCreateChat(createChat);

                // finalize
                request.setMessageData(imAction);

                // PUT with method id 32 to the existing chat id. leaveChat and
                // sendTypingIndication use the same id, with a DELETE and a typing body
                // respectively.
                request.setHttpMethod(Request.Method.PUT);
                request.setMethodId(32);
                request.addDynamicUrlPartParam(CHAT_ID, oldGroupChat);

            } else { //Create new chat from scratch

                CreateChat.PresenceDTO presenceDTO = new CreateChat.PresenceDTO();
                // A new chat records the current user's id as creator. The recreate branch above
                // does not set a creator.
                presenceDTO.setPresenceuid(RestUser.getInstance().getUserId());

                createChat.setCreator(presenceDTO);
                createChat.setParticipantsList(participants);

                if (groupTitle != null) {
                    createChat.setChatName(groupTitle);
                }

                ImAction imAction = new ImAction();
                imAction.setCreateChat(createChat);
                // finalize
                request.setMethodId(30);
                request.setMessageData(imAction);
            }

            // listener
            request.setRestResponseListener(this);
            request.execute();

        }
    }


    public void deleteMessage(String chatId, String messageId) {
        // Eventing, the chat id and the message id must all be present, or no request is sent.
        if (!RestConstants.isEventingEnabled() || TextUtils.isEmpty(chatId) || TextUtils.isEmpty(messageId)) {
            Log.e(TAG, "Delete message aborted. Eventing is " + (RestConstants.isEventingEnabled() ?
                    "enabled" : "disabled") + ", chat id " + (chatId == null ? "null" : "empty") + ", " +
                    "message id " + (messageId == null ? "null" : "empty"));
            return;
        }

        synchronized (InstantMessaging.this) {
            // RestRequest
            RestRequest<ImAction, Object> request = new RestRequest<>();

            // http DELETE
            request.setHttpMethod(Request.Method.DELETE);
            // Method id 201 puts both the chat id and the message id into the path. Success is
            // broadcast from onResponse on HTTP 200, and onErrorResponse only logs a failure and
            // reports it as handled.
            request.setMethodId(201);
            request.addDynamicUrlPartParam(CHAT_ID, chatId);
            request.addDynamicUrlPartParam(MESSAGE_ID, messageId);
            // listener
            request.setRestResponseListener(this);
            request.execute();

        }


    }

    /**
     * updates chats with new contact data
     *
     * @param contact contact which has been resolved
     */
    void updateChatsForContact(Contact contact) {

        // For every chat that contains the contact, this refreshes the sender names on its
        // messages and teaser and copies the contact's first and last name onto the matching
        // participants. The CONTACT_RESOLVED broadcast is sent once at the end, even when no chat
        // matched.
        synchronized (InstantMessaging.this) {

            // Update chats participant name
            ArrayList<String> chatIds = findChatIdsByImAddress(contact.getImaddress());

            for (String chatId : chatIds) {
                // getChatById takes the same lock again, which works because the monitor is
                // reentrant.
                DataChat dataChat = getInstance().getChatById(chatId);

                HashMap<String, DataChatParticipant> participants = dataChat.getParticipants();

                if (dataChat.hasMessages()) {
                    List<DataChatMessage> messages = dataChat.getMessages();
                    for (DataChatMessage message : messages) {
                        updateSenderDisplayName(contact, message);
                    }
                }

                if (dataChat.getTeaser() != null) {
                    updateSenderDisplayName(contact, dataChat.getTeaser());
                }

                if (participants != null) {
                    for (DataChatParticipant participant : participants.values()) {
                        // The comparison ignores case, as updateSenderDisplayName does, so both
                        // the names and the participant entries match the same addresses.
                        if (participant != null && participant.getImAddress() != null && participant.getImAddress().equalsIgnoreCase(contact.getImaddress())) {
                            participant.setLastName(contact.getLastName());
                            participant.setFirstName(contact.getFirstName());
                        }
                    }
                }
            }

            Intent intent = new Intent("com.torrovo.osmo.action.CONTACT_RESOLVED");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    // Returns null for an empty url or when not logged in. Otherwise the url is appended
    // unchanged, so "abc" becomes the server base URL followed by "/imchat/file/abc".
    public String getChatAttachmentURL(Context ctx, String url) {

        if (TextUtils.isEmpty(url) || !RestService.isLoggedIn()) {
            return null;
        }
        return RestService.serverBaseUrl(ctx) + "/imchat/file/" + url;
    }


    /**
     * @param chatId for the chat session
     * @return the DataChat with all the info of certain chatSession
     */
    public DataChat getChatById(String chatId) {
        // A null id returns null without taking the lock. An unknown id also returns null.
        if (chatId == null) {
            return null;
        }

        synchronized (InstantMessaging.this) {
            return chats.get(chatId);
        }
    }


    public MutableLiveData<ArrayList<DataChat>> getChatEventsList() {
        return chatEventsList;
    }

    // Returns silently unless the user is logged in and chat history is available. The participant
    // and group filters are set only when non-null. The nextPageIndex argument hides the field of
    // the same name, so the stored index is used only if the caller passes it in.
    public void getChatHistory(int resultRange, long nextPageIndex, boolean latest, String targetChat, String targetParticipant, RestResponseListener responseListener) {

        synchronized (InstantMessaging.this) {
            if (!RestService.isLoggedIn() || !RestUser.getInstance().isChatHistoryAvailable()) {
                return;
            }

            Log.i(TAG, "Request for getting chat history! (" + resultRange + ") (" + nextPageIndex + ")");

            // get chat history
            ChatHistoryListRequest request = new ChatHistoryListRequest();
            request.setNextPageIndex(nextPageIndex);

            request.setPageSize(resultRange);

            request.setReverseSort(latest);

            if (targetParticipant != null) {
                request.setParticipantId(targetParticipant);
            }

            if (targetChat != null) {
                request.setGroupChatId(targetChat);
            }

            RestRequest<ChatHistoryListRequest, ChatHistoryListResponse> rs = new RestRequest<>();
            rs.setMethodId(34);
            rs.addParameterUserId();
            rs.setMessageData(request);
            rs.setResponseClassType(ChatHistoryListResponse.class);

            // With a custom listener, onResponse here is not called, so processChatHistoryList
            // does not run and the map stays untouched.
            rs.setRestResponseListener(responseListener != null ? responseListener : this);

            rs.execute();
        }
    }


    // isGroup decides whether chatId goes out as the group chat id or as the participant id.
    // processChatHistoryContents reads back whichever field the server returns.
    public void getChatHistoryContents(int resultRange, long nextPageIndex, boolean latest, String chatId,
                                       boolean isGroup, RestResponseListener responseListener) {

        synchronized (InstantMessaging.this) {
            if (!RestService.isLoggedIn() || TextUtils.isEmpty(chatId)) {
                if (TextUtils.isEmpty(chatId)) {
                    Log.e(TAG, "Cannot request history for empty chatId");
                }
                return;
            }

            Log.i(TAG, "Request for getting chat history contents! (" + resultRange + ") (" + nextPageIndex + ")");

            // get chat history
            ChatHistoryContentsRequest request = new ChatHistoryContentsRequest();
            request.setNextPageIndex(nextPageIndex);
            request.setPageSize(resultRange);
            request.setReverseSort(latest);
            if (isGroup) {
                request.setGroupChatId(chatId);
            } else {
                request.setParticipantId(chatId);
            }

            RestRequest<ChatHistoryContentsRequest, ChatHistoryContentsResponse> rs = new RestRequest<>();
            rs.setMethodId(35);
            rs.addParameterUserId();
            rs.setMessageData(request);
            rs.setResponseClassType(ChatHistoryContentsResponse.class);

            // As in getChatHistory, a custom listener bypasses the merge into the chats map.
            rs.setRestResponseListener(responseListener != null ? responseListener : this);

            rs.execute();
        }
    }

    // Matches by set equality through containsAll in both directions, so order and repeats do not
    // matter: [a, b] matches [b, a] and also [a, a, b]. Chats with a null or empty participant map
    // are skipped. When several chats share a set, the first one in HashMap iteration order wins.
    public String getChatIdForParticipants(List<String> listParticipant) {
        synchronized (InstantMessaging.this) {
            if (chats != null && listParticipant != null) {
                for (Map.Entry<String, DataChat> entry : chats.entrySet()) {
                    HashMap<String, DataChatParticipant> value = entry.getValue().getParticipants();
                    if (value != null && value.size() > 0) {
                        Collection<String> participants = entry.getValue().getParticipantsList();
                        if (participants != null) {
                            if (participants.containsAll(listParticipant) && listParticipant.containsAll(participants)) {
                                String chatId = entry.getKey();
                                Log.i(TAG, "Found session " + chatId + " for " + listParticipant);
                                return chatId;
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "Not found session for " + listParticipant + " (chats: " + (chats == null ? "null" :
                    chats.size()) + ")");
            return null;
        }
    }

    // Each call builds a new list, so changing that list does not change the map, but its elements
    // are the shared DataChat objects.
    public ArrayList<DataChat> getChatList() {
        return new ArrayList<>(chats.values());
    }

    // Returns the live map itself. The lock covers only reading the field, so callers that iterate
    // the result are outside it.
    public HashMap<String, DataChat> getChats() {
        synchronized (InstantMessaging.this) {
            return chats;
        }
    }


    public MutableLiveData<Long> getNextPageIndexLiveData() {
        return nextPageIndexLiveData;
    }

    // Counts chats flagged unread, not messages. For example, three chats of which two are unread
    // give 2, however many messages they hold.
    public int getUnreadCounter() {
        unreadCounter = 0;
        for (Map.Entry<String, DataChat> entry : chats.entrySet()) {
            if (entry.getValue() != null && entry.getValue().isUnread()) {
                unreadCounter = unreadCounter + 1;
            }
        }

        return unreadCounter;
    }

    // Exposes the progress as read-only LiveData, though the field itself is public and mutable.
    public LiveData<Pair<Long, Long>> getUploadByteProgress() {
        return uploadByteProgress;
    }

    public MutableLiveData<String> getUploadError() {
        return uploadError;
    }

    public MutableLiveData<String> getUploadFile() {
        return uploadFile;
    }

    /**
     * Leave all open chats.
     */
    public void leaveAllOpenChats() {

        // When eventing is disabled the method returns silently.
        if (!RestConstants.isEventingEnabled()) {
            return;
        }

        synchronized (InstantMessaging.this) {
            Log.d(TAG, "leave all open chats");

            // RestRequest
            RestRequest<ImAction, Object> request = new RestRequest<>();

            request.setHttpMethod(Request.Method.DELETE);
            // DELETE with method id 31 and no chat id in the path. A 409 reply counts as handled
            // in onErrorResponse.
            request.setMethodId(31);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Leave a chat according to specified chat id.
     *
     * @param chatId The id of the chat that shall be left
     */
    public void leaveChat(String chatId) {

        // Only the server is told. The chat stays in the local map until removeChat is called.
        if (!RestConstants.isEventingEnabled() || TextUtils.isEmpty(chatId)) {
            Log.e(TAG, "Leave chat aborted. Eventing is " + (RestConstants.isEventingEnabled() ?
                    "enabled" : "disabled") + ", chat id " + (chatId == null ? "null" : "empty"));
            return;
        }

        synchronized (InstantMessaging.this) {
            Log.d(TAG, "leave chat with id:" + chatId);

            RestRequest<ImAction, Object> request = new RestRequest<>();

            request.setMethodId(32);
            request.setHttpMethod(Request.Method.DELETE);
            request.addDynamicUrlPartParam(CHAT_ID, chatId);
            request.setRestResponseListener(this);
            request.execute();
        }

    }

    /**
     * Leave a chat permanently according to specified chat id.
     *
     * @param chatId The id of the chat that shall be left permanently
     */
    public void leaveChatPermanently(String chatId) {

        // A disabled eventing flag or an empty chat id is logged, and no request is sent.
        if (!RestConstants.isEventingEnabled() || TextUtils.isEmpty(chatId)) {
            Log.e(TAG, "Leave chat permanently aborted. Eventing is " + (RestConstants.isEventingEnabled() ?
                    "enabled" : "disabled") + ", chat id " + (chatId == null ? "null" : "empty"));
            return;
        }

        synchronized (InstantMessaging.this) {
            Log.d(TAG, "Leave chat permanently with id: " + chatId);

            RestRequest<ImAction, Object> request = new RestRequest<>();

            // POST with method id 37. onResponse only logs HTTP 200, 400 or 500 for it, and local
            // state is left as it was.
            request.setMethodId(37);
            // http POST
            request.setHttpMethod(Request.Method.POST);
            request.addDynamicUrlPartParam(CHAT_ID, chatId);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    // Has the same effect as clearAllData. Taking the lock first is harmless because the monitor
    // is reentrant.
    public void logoff() {
        synchronized (InstantMessaging.this) {
            Log.i(TAG, "Clear everything due to logoff.");
            clearAllData();
        }
    }


    @SuppressLint("SwitchIntDef")
    @Override
    public boolean onErrorResponse(@NonNull VolleyError volleyError) {
        // Only RestError instances are examined. Any other VolleyError, and any method id not
        // listed below, returns false.
        if (volleyError instanceof RestError) {
            final RestError restError = (RestError) volleyError;
            Log.d(TAG, "onErrorResponse (" + RestConstants.getMethodTextForMethodID(restError.methodId) +
                    "): " + restError.getMessage() + "+\n"
                    + restError.getErrorCodesList());

            switch (restError.methodId) {

                case 32:
                case 36:
                case 31:
                case 30:
                case 33:
                    //error handling if chat already exists
                    if (restError.httpConnectionCode == 409) {
                        Log.i(TAG, "Chat already exists! No error!");
                        return true;
                    }
                    break;


                case 29:
                    // A failed unread-counter reset is only logged and then returns false.
                    Log.i(TAG, "Chat Reset counter error!: " + restError);
                    break;


                case 201:
                    Log.i(TAG, "Delete message from user failed " + restError);
                    // A failed delete returns true without any broadcast, so receivers of the
                    // deleted action hear nothing.
                    return true;

                case 34:
                case 35:
                    Log.i(TAG, "Chat Rest error!: " + restError);
                    // broadcast error message to the view models
                    broadcastChatError(restError.getMessage());
                    return true;

                case 38: {
                    Log.i(TAG, "Request upload slot error: " + restError);
                    // The message is posted to observers of uploadError. uploadFile keeps its
                    // previous value.
                    uploadError.postValue(restError.getMessage());
                    return true;
                }
                default:
                    break;
            }
        }

        return false;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onResponse(@NonNull RestResponse restResponse) {
        // The method id chooses the handling below, in the same way as in onErrorResponse.
        final int methodId = restResponse.getMethodId();
        final Object response = restResponse.getResponseContent();

        int httpCode = restResponse.getHttpResponseCode();

        //Switch into CASES that use ONLY HTTP Responses (No response, No restResponses)
        switch (methodId) {
            // The first switch handles only id 201. The second switch lists 201 with an empty case
            // so it does not reach the default error log.
            case 201:
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Message Deleted Successfully");
                    Intent intent = new Intent("com.torrovo.osmo.action.IM_MESSAGE_DELETED_FROM_USER");
                    intent.putExtra("com.torrovo.osmo.extra.MESSAGE_DELETED_SUCCESSFULLY", true);
                    // The broadcast is sent only on HTTP 200, with the success flag set to true.
                    // Other codes send nothing.
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                }
                break;
        }

        switch (methodId) {
            case 31:
            case 32:
            case 33:
            case 36:
                // For these ids only HTTP 200 and 409 are logged. No state is changed either way.
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Basic Request successfully send!");
                } else if (httpCode == HttpURLConnection.HTTP_CONFLICT) {
                    Log.i(TAG, "Chat already exists");
                }
                break;
            case 30:
                // Creating a chat is logged only on HTTP 201 Created.
                if (httpCode == HttpURLConnection.HTTP_CREATED) {
                    Log.i(TAG, "Chat successfully created!");
                }
                break;
            case 35:
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Chat history contents successfully retrieved!");

                    // The instanceof check also skips a null body, so a 200 reply without contents
                    // leaves the chats unchanged.
                    if (response instanceof ChatHistoryContentsResponse) {
                        onChatHistoryContentsResponse((ChatHistoryContentsResponse) response);
                    }
                }
                break;
            case 34:
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Chat history successfully retrieved!");

                    if (response instanceof ChatHistoryListResponse) {
                        onChatHistoryListResponse((ChatHistoryListResponse) response);
                    }
                }
                break;
            case 38:
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Request Upload slot successful!");

                    // The URL is published only for HTTP 200 with a typed body. Other codes leave
                    // uploadFile as it was.
                    if (response instanceof UploadSlotResponse) {
                        handleUploadSlotResponse((UploadSlotResponse) response);
                    }
                }

                break;
            case 29:
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Reset unread msg counter successfuly!");
                }
                break;
            case 37:
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Leave chat permanently!");
                } else if (httpCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    Log.i(TAG, "Leave chat permanently, bad request!");
                } else if (httpCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    Log.i(TAG, "Leave chat permanently, server error!");
                }

                break;
            case 201:
                // handled above
                break;
            default:
                // Any id without a case here is logged as an error and otherwise ignored.
                Log.e(TAG, "ERROR. there is no handling for " + RestConstants.getMethodTextForMethodID(methodId) + " " +
                        "responses.");
        }
    }

    /**
     * adding a dataChat to our hashmap of dataChats
     *
     * @param chatId   the id of the chat session
     * @param dataChat the data of the chat session
     */
    public void putChat(String chatId, DataChat dataChat) {
        // Increments unreadCounter when an unread chat is added for a new id, or when it replaces
        // a read one. Replacing an unread chat with a read one does not decrement it. For example,
        // new and unread gives +1, read to unread gives +1, and unread to read gives no change.
        synchronized (InstantMessaging.this) {
            DataChat chatData = chats.get(chatId);
            if ((chatData == null && dataChat.isUnread()) || (chatData != null && !chatData.isUnread() && dataChat.isUnread())) {
                unreadCounter++;
            }
            chats.put(chatId, dataChat);
        }
    }

    /**
     * Remove Chat from HashMap
     *
     * @param chatId Chat id
     */
    public void removeChat(String chatId) {
        // Decrements the counter only when the removed chat was unread. It is forced back to zero
        // once the map is empty, whatever value it held.
        synchronized (InstantMessaging.this) {
            DataChat chatData = chats.get(chatId);
            if (chatData != null && chatData.isUnread()) {
                unreadCounter--;
            }
            chats.remove(chatId);
            if (chats.size() == 0) {
                unreadCounter = 0;
            }
        }
    }

    /**
     * @param chatId      the chat id
     * @param messageText the message text
     */
    public void sendMessage(String chatId, String messageText) {

        // The eventing check runs before the lock is taken, and the chat id check runs under it.
        if (!RestConstants.isEventingEnabled()) {
            return;
        }

        synchronized (InstantMessaging.this) {
            if (TextUtils.isEmpty(chatId)) {
                Log.e(TAG, "Send messaged aborted. Chat id " + (chatId == null ? "null" : "empty"));
                return;
            }
            Log.d(TAG, "Send Message to chat: " + chatId);

            SendMessage sendMessage = new SendMessage();
            sendMessage.setMessage(messageText);

            // ID always changes
            sendMessage.setId(UUID.randomUUID().toString());

            ImAction imAction = new ImAction();
            imAction.setSendMessage(sendMessage);

            // RestRequest
            RestRequest<ImAction, Object> request = new RestRequest<>();

            // Method id 33, with the chat id in the path. A 409 reply counts as handled in
            // onErrorResponse.
            request.setMethodId(33);
            request.setMessageData(imAction);
            request.addDynamicUrlPartParam(CHAT_ID, chatId);
            request.setRestResponseListener(this);
            request.execute();
        }

    }

    /**
     * Must be called when the user pressing or stops pressing a key.
     *
     * @param chatId    The chat id.
     * @param isPressed Whether the key is pressed or not.
     */
    public void sendTypingIndication(String chatId, boolean isPressed) {

        // When eventing is disabled the method returns silently.
        if (!RestConstants.isEventingEnabled()) {
            return;
        }

        synchronized (InstantMessaging.this) {
            if (TextUtils.isEmpty(chatId)) {
                Log.e(TAG, "Send typing aborted. Chat id " + (chatId == null ? "null" : "empty"));
                return;
            }

            Log.d(TAG, "Send typing indication to chat with id: " + chatId);
            // RestRequest
            RestRequest<ImAction, Object> request = new RestRequest<>();

            IndicateTyping indicateTyping = new IndicateTyping();
            // A pressed key sends "TYPING" and a released one sends "PAUSED".
            indicateTyping.setStatus(isPressed ? "TYPING" : "PAUSED");
            // assemble proto
            ImAction imAction = new ImAction();
            imAction.setIndicateTyping(indicateTyping);
            // finalize
            request.setMessageData(imAction);
            // Method id 32 with the typing body. The id is shared with the recreate branch of
            // createChat and with leaveChat, which set PUT and DELETE.
            request.setMethodId(32);
            request.addDynamicUrlPartParam(CHAT_ID, chatId);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Sets the chat to read status and resets its unread counter on the server.
     *
     * @param chatId chat of interest
     */
    public void setChatRead(String chatId) {
        // Clears the local unread flag and then tells the server. unreadCounter is not adjusted
        // here, but getUnreadCounter picks up the change because it recounts. The list is posted
        // even when the id is unknown.
        synchronized (InstantMessaging.this) {
            DataChat chat = chats.get(chatId);
            if (chat != null) {
                chat.setUnread(false);
                chats.put(chatId, chat);

                //Sync our reading with osmo server
                resetUnreadMsgCounter(chatId, chat.getIsGroup());
            }

            // update model data
            chatEventsList.postValue(new ArrayList<>(chats.values()));
        }
    }

    // A null map is ignored. Otherwise the given map becomes the stored one without being copied,
    // and references obtained earlier from getChats still point to the old map.
    public void setChats(HashMap<String, DataChat> chats) {
        if (chats == null) {
            return;
        }

        synchronized (InstantMessaging.this) {
            this.chats = chats;
        }
    }

    /**
     * setter 'unread counter', broadcasts when there are unread messages.
     *
     * @param unreadMsgCount set unread message counter
     */
    public void setUnreadCounter(int unreadMsgCount) {
        // This method takes no lock. Only a positive count broadcasts the unread action, so zero
        // or a negative value sends nothing.
        unreadCounter = unreadMsgCount;
        if (unreadCounter > 0) {
            Intent intent = new Intent("com.torrovo.osmo.action.UNREAD_MESSAGES");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
    }

    // A new LiveData observer receives the last posted value, so posting null here keeps a later
    // screen from seeing the finished upload's URL or progress. uploadError is left as it was.
    public void resetLiveDataOnUploadFileComplete() {
        uploadFile.postValue(null);
        sendInProgressUi.postValue(false);
        uploadByteProgress.postValue(null);
    }

    // isGroup decides whether chatId is sent as the group chat id or as the participant id. The
    // request uses method id 29, and onErrorResponse only logs its failures.
    public void resetUnreadMsgCounter(String chatId, boolean isGroup) {
        if (!RestConstants.isEventingEnabled()) {
            return;
        }

        synchronized (InstantMessaging.this) {
            if (TextUtils.isEmpty(chatId)) {
                Log.e(TAG, "Reset unread msg counter aborted. Chat id " + (chatId == null ? "null" :
                        "empty"));
                return;
            }
            Log.d(TAG, "Reset unread msg counter of chat :" + chatId);

            ResetUnreadMessageCounter resetUnreadMessageCounter = new ResetUnreadMessageCounter();
            if (isGroup) {
                resetUnreadMessageCounter.setGroupChatId(chatId);
            } else {
                resetUnreadMessageCounter.setParticipantId(chatId);
            }

            ImAction requestImAction = new ImAction();
            requestImAction.setResetUnreadMsgCounter(resetUnreadMessageCounter);

            // RestRequest
            RestRequest<ImAction, Object> request = new RestRequest<>();
            request.setMethodId(29);
            request.setMessageData(requestImAction);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Sends an upload slot request which we ask for an url to upload the selected file in the server
     */
    public void requestUploadSlot(DataChat chatSession, String fileName, int fileSize, String contentType,
                                  String message) {

        // A one-to-one chat uses its first participant as the id, so such a chat must have at
        // least one participant. A group uses its own id.
        synchronized (InstantMessaging.this) {
            String chatId;

            if (chatSession.getIsGroup()) {
                chatId = chatSession.getId();
            } else {
                chatId = chatSession.getParticipantsList().get(0);
            }

            if (!RestService.isLoggedIn() || TextUtils.isEmpty(chatId)) {
                if (TextUtils.isEmpty(chatId)) {
                    Log.e(TAG, "Cannot request upload slot for chat attachment and empty chatId");
                }
                return;
            }
            Log.i(TAG, "Request upload slot for chat attachment with chat id: " + chatId);

            UploadSlotRequest request = new UploadSlotRequest();

            // Exactly one of the two ids is set and the other is cleared. handleUploadSlotResponse
            // checks the group id in the reply first.
            if (chatSession.getIsGroup()) {
                request.setGroupChatId(chatId);
                request.setParticipantId(null);
            } else {
                request.setParticipantId(chatId);
                request.setGroupChatId(null);
            }

            request.setFileName(fileName);
            request.setFileSize(fileSize);
            request.setContentType(contentType);
            request.setMessage(message);

            RestRequest<UploadSlotRequest, UploadSlotResponse> rs = new RestRequest<>();
            rs.setHttpMethod(Request.Method.POST);
            // POST with method id 38. Success goes through handleUploadSlotResponse to uploadFile,
            // and failure posts the message to uploadError.
            rs.setMethodId(38);
            rs.setMessageData(request);
            rs.setResponseClassType(UploadSlotResponse.class);
            rs.setRestResponseListener(this);
            rs.execute();
        }
    }

    /**
     * Send back the progress of the upload
     *
     * @param uploadedData pair of byte counts of the upload progress
     */
    public void updateUploadByteProgressLiveData(Pair<Long, Long> uploadedData) {
        // postValue lets the upload code call this from a background thread. Values posted before
        // the main thread runs are merged, so observers may see only the latest pair.
        uploadByteProgress.postValue(uploadedData);
    }
}
