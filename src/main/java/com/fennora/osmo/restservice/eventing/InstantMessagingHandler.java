/*
 * Applies incoming instant-messaging events (protobuf IMEvent) to the chat store held by the
 * InstantMessaging singleton, then tells the UI through local broadcasts and a snapshot of all
 * chats posted via getChatEventsList(). handleAndNotify picks a handler by event type; each
 * handler finds the target chat, changes it and returns it, or returns null so that nothing is
 * broadcast. One-to-one chats are usually stored under the partner's address, and
 * singleChatSessions maps that local chat id to the server's session chat id. Handlers that cannot
 * find a chat directly try the sender or partner id, or do a reverse lookup in singleChatSessions.
 * handleAndNotify and broadcastChatAction are both static synchronized, so they share the class
 * lock.
 */
package com.fennora.osmo.restservice.eventing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.NotificationHandler;
import com.fennora.osmo.restservice.itemdata.DataChat;
import com.fennora.osmo.restservice.itemdata.DataChatMessage;
import com.fennora.osmo.restservice.itemdata.DataChatParticipant;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.im.ChatAttachment;
import net.norrilio.webclient.protobuf.im.IMEvent;

/**
 * Holds no state of its own: every method is static and reads or writes the chats map and
 * singleChatSessions on the InstantMessaging singleton.
 */
public class InstantMessagingHandler {

	/**
	 * Package-level entry point; it only forwards to handleAndNotify, so the event is processed
	 * under the class lock.
	 */
	static void handleEvent(Context context, IMEvent imEvent){
        handleAndNotify(context, imEvent);
	}

	/**
	 * Returns null and changes nothing when the chat id is empty, the message is null, or the id
	 * contains "_". It also returns null when no stored chat matches, because this method never
	 * creates a chat.
	 */
	static DataChat handleNewMessage(IMEvent newEvent, Context context) {
		if(TextUtils.isEmpty(newEvent.getNewMessage().getChatId()) || newEvent.getNewMessage().getMessage() == null || newEvent.getNewMessage().getChatId().contains("_")){
			return null;
		}
		DataChat chat = InstantMessaging.getInstance().getChats().get(newEvent.getNewMessage().getChatId());
		String chatId = newEvent.getNewMessage().getChatId();
		String msgText = null;
		String sender = newEvent.getNewMessage().getSender();
		// One-to-one chats are keyed by the partner address, so the sender is tried next. Example:
		// chatId "s42", sender "alice", no chat "s42", so the chat stored as "alice" is used.
		if(chat == null){
			chat = InstantMessaging.getInstance().getChats().get(sender);
			chatId = sender;
		}
		msgText = newEvent.getNewMessage().getMessage();

		// A message that has an attachment but no text gets the sharedFile placeholder, so the
		// teaser and the notification have text to show.
		if (TextUtils.isEmpty(msgText) && newEvent.getNewMessage().getAttachmentUrl() != null) {
			msgText = context.getString(R.string.sharedFile);
		}

		DataChatMessage msg = DataChatMessage.createMessage(sender, msgText, false, newEvent.getNewMessage().getMessageId(), false, "");
		if (newEvent.getNewMessage().getAttachmentUrl() != null) {
			// The attachment time is the local receive time from System.currentTimeMillis(), not a
			// time carried by the event.
			msg.setChatAttachment(new ChatAttachment(newEvent.getNewMessage().getAttachmentFileName(), newEvent.getNewMessage().getAttachmentFileType(), newEvent.getNewMessage().getAttachmentUrl(), newEvent.getNewMessage().getAttachmentSize(), System.currentTimeMillis()));
		}

		if(chat != null ){
			// The message is stored only when it has text or an attachment. Marking the chat
			// unread and the participant check below still run when it is not stored.
			if (!msg.isEmpty() || msg.getAttachment() != null) {
				chat.addMessage(msg);
				chat.setTeaser(msg);
			}
			chat.setUnread(true);
			// An unknown sender is added as a participant. Nothing is added when the participants
			// list is null.
			if(chat.getParticipantsList() != null && !chat.getParticipantsList().contains(sender)){
				DataChatParticipant participant = DataChatParticipant.createParticipant(sender);
				chat.setParticipantByImAddress(sender, participant);
			}
			if(!chat.getIsGroup()){
				// Records the server session id from the event, not the fallback id. In the
				// example the entry is "alice" -> "s42", which later lets findSessionChatId turn
				// "s42" back into "alice".
				InstantMessaging.getInstance().singleChatSessions.put(chat.getId(), newEvent.getNewMessage().getChatId());
			}
            Log.i("[InstantMessagingHandler]", "New message for chat with id: " +  chatId + " received");
			// The chat is written back under its own id, which after the fallback is the sender
			// id.
			InstantMessaging.getInstance().putChat(chat.getId(), chat);
		}

		return chat;
	}

	/**
	 * Takes the chats map from the caller and resolves the chat by the changed chat id, then by
	 * the partner id. A chat that is still missing yields null, and the caller then only posts the
	 * chat list.
	 */
	private static DataChat handleChatChanged(IMEvent chatChangedEvent, HashMap<String, DataChat> chats) {
		String changedChatId = chatChangedEvent.getChatChanged().getChatId();
		DataChat chat = chats.get(changedChatId);
		String chatPartner = chatChangedEvent.getChatChanged().getChatPartner();
		if(chat == null){
			chat = chats.get(chatPartner);
			changedChatId = chatPartner;
		}
		if(chat == null){
			return null;
		}
		String change = chatChangedEvent.getChatChanged().getChange();
		String role = chatChangedEvent.getChatChanged().getChatPartnerRole();

		boolean leftEntered  = false;
		// Both LEFT and LEFT_PERMANENTLY count as leaving. Any other change value, unknown ones
		// included, builds the "entered" text below.
		if("LEFT".equalsIgnoreCase(change) || "LEFT_PERMANENTLY".equalsIgnoreCase(change)){
			leftEntered = true;
		}
		DataChatMessage msg;
		// An OFFLINE role takes priority over the change when picking the system text. The message
		// is only stored inside the ENTERED or leaving branches further down.
		if("OFFLINE".equalsIgnoreCase(role)){
			msg = DataChatMessage.createSystemMessage(chatPartner, R.string.chatOffline);
		}else if(leftEntered){
			msg = DataChatMessage.createSystemMessage(chatPartner, R.string.chatLeft);
		}else{
			msg = DataChatMessage.createSystemMessage(chatPartner, R.string.chatEntered);
		}

		// System messages are recorded only for group chats, or when the server keeps no chat
		// history.
		if((chat.getIsGroup() || !RestUser.getInstance().isChatHistoryAvailable())){
			if("ENTERED".equalsIgnoreCase(change)){
				// joinedEvents removes duplicates: a second ENTERED for the same partner adds no
				// new system message until a leave removes the entry.
				if(!chat.getJoinedEvents().containsKey(chatPartner)){
					chat.addMessage(msg);
					chat.getJoinedEvents().put(chatPartner, System.currentTimeMillis());
				}
			}else if(leftEntered){
				if ("LEFT_PERMANENTLY".equalsIgnoreCase(change)) {
					// When the current user leaves permanently, the whole chat is removed and null
					// is returned. The caller then posts the updated chat list and sends no
					// broadcast.
					if (chatPartner.equalsIgnoreCase(RestUser.getInstance().getUserIMAddress())) {
						InstantMessaging.getInstance().removeChat(changedChatId);
						return null;
					} else {
						chat.addMessage(msg);
						chat.getLeftEvents().put(chatPartner, System.currentTimeMillis());
						chat.getJoinedEvents().remove(chatPartner);
					}
				} else {
					// With chat history on, a repeated plain LEFT for a partner already in
					// leftEvents is ignored. Without history, every LEFT is recorded.
					if (!(RestUser.getInstance().isChatHistoryAvailable() && chat.getLeftEvents().containsKey(chatPartner))) {
						chat.addMessage(msg);
						chat.getLeftEvents().put(chatPartner, System.currentTimeMillis());
						chat.getJoinedEvents().remove(chatPartner);
					}
				}
			}
		}
		// ENTERED always stores a freshly built participant, replacing an existing one or
		// inserting it keyed by its own IM address. Other changes remove the participant only
		// under the same group or no-history rule as above.
		if("ENTERED".equalsIgnoreCase(change)){
			DataChatParticipant partPart  = DataChatParticipant.createParticipant(chatPartner);
			if(chat.getParticipantByImAddress(chatPartner) != null){
				chat.setParticipantByImAddress(chatPartner, partPart);
			}else{
				chat.getParticipants().put(partPart.getImAddress(), partPart);
			}
		}else{
			if(chat.getIsGroup() || !RestUser.getInstance().isChatHistoryAvailable()) {
				chat.removeParticipantByImAddress(chatPartner);
			}
		}
		// Written straight into the chats map under the resolved id, which may be the partner id,
		// instead of through putChat.
		InstantMessaging.getInstance().getChats().put(changedChatId, chat);
		return chat;
	}

	/**
	 * Handles this user leaving a chat from another client. The chat is found by id, or through a
	 * reverse session lookup when the id is only known as a session value.
	 */
	static DataChat handleLeaveChat(IMEvent leaveChatEvent, Context context) {
		String leaveChatId = leaveChatEvent.getSynchronizeClients().getChatId();
		if(TextUtils.isEmpty(leaveChatId) || leaveChatId.contains("_")){
			return null;
		}
		DataChat chat = InstantMessaging.getInstance().getChatById(leaveChatId);
		if(chat ==  null){
			if(InstantMessaging.getInstance().singleChatSessions.containsValue(leaveChatId)){
				leaveChatId = findSessionChatId(leaveChatId);
			}
			if(leaveChatId != null){
				chat =  InstantMessaging.getInstance().getChatById(leaveChatId);
			}
		}
		if(chat != null){
			// Without history the chat and its session mapping are dropped. With history the chat
			// stays in the list and is only marked inactive.
			if(!RestUser.getInstance().isChatHistoryAvailable()){
				InstantMessaging.getInstance().removeChat(leaveChatId);
				if(!chat.getIsGroup()){
					InstantMessaging.getInstance().singleChatSessions.remove(leaveChatId);
				}
				// The notification is cleared using the event's original chat id, not the resolved
				// local id.
				NotificationHandler.removeIMNotification(context, leaveChatEvent.getSynchronizeClients().getChatId());
			} else {
				InstantMessaging.getInstance().getChatById(leaveChatId).setActive(false);
			}
		}
		// The chat is returned even after removal, so the caller can still broadcast IM_CHAT_LEFT
		// with its id.
		return chat;
	}

	/**
	 * Uses the same lookup as handleLeaveChat, but only group chats are removed. A one-to-one chat
	 * is returned unchanged, and the caller still broadcasts that it was left.
	 */
	private static DataChat handleLeaveChatPermanently(IMEvent leavePerChatEvent, Context context) {
		String leaveChatId = leavePerChatEvent.getSynchronizeClients().getChatId();
		if(TextUtils.isEmpty(leaveChatId) || leaveChatId.contains("_")){
			return null;
		}
		DataChat chat = InstantMessaging.getInstance().getChatById(leaveChatId);
		if(chat == null){
			if(InstantMessaging.getInstance().singleChatSessions.containsValue(leaveChatId)){
				leaveChatId = findSessionChatId(leaveChatId);
			}
			if(leaveChatId != null){
				chat = InstantMessaging.getInstance().getChatById(leaveChatId);
			}
		}
		if(chat != null  && chat.getIsGroup()){
			InstantMessaging.getInstance().removeChat(leaveChatId);
			NotificationHandler.removeIMNotification(context, leavePerChatEvent.getSynchronizeClients().getChatId());
		}
		return chat;
	}

	private static DataChat handleCreateChat(IMEvent createChatEvent) {
		String singleChatId = createChatEvent.getSynchronizeClients().getChatId();
		// The null check runs before isEmpty, so a missing id returns null instead of throwing.
		if(singleChatId == null || singleChatId.isEmpty() || singleChatId.contains("_")){
			return null;
		}
		HashMap<String, DataChatParticipant> parts = new HashMap<>();
		if(createChatEvent.getSynchronizeClients().getParticipantsList().size() > 0){
			for (String participantId : createChatEvent.getSynchronizeClients().getParticipantsList()) {
				parts.put(participantId, DataChatParticipant.createParticipant(participantId));
			}
		}
		// With exactly one participant the chat is keyed by that participant. Example: session
		// "s7" with participants ["bob"] is stored as "bob", and singleChatSessions gets "bob" ->
		// "s7". Participants ["bob","carol"] keep the key "s7" and mark the chat as a group.
		if(createChatEvent.getSynchronizeClients().getParticipantsList().size() == 1){
			singleChatId = createChatEvent.getSynchronizeClients().getParticipantsList().get(0);
		}

		// An existing chat is reused, but its participants are replaced by the event's list, and
		// it is made active and unread.
		DataChat chat = InstantMessaging.getInstance().getChatById(singleChatId);
        if(chat == null) {
            chat = new DataChat(singleChatId, parts, true, createChatEvent.getSynchronizeClients().getChatName(), false);
        }
        chat.setActive(true);
		chat.setParticipants(parts);
		// The group flag is only ever set to true here, never cleared.
		if(parts.size() > 1){
			chat.setIsGroup(true);
		}
		chat.setUnread(true);
		InstantMessaging.getInstance().putChat(singleChatId, chat);
		if(createChatEvent.getSynchronizeClients().getParticipantsList().size() == 1){
			InstantMessaging.getInstance().singleChatSessions.put(singleChatId, createChatEvent.getSynchronizeClients().getChatId());
		}
		return chat;
	}

	/**
	 * Handles the first message of a chat. Non-conference chats are rekeyed to the initiator's
	 * address, and the server id is kept in singleChatSessions. A missing chat is created with the
	 * initiator as its only participant.
	 */
	static DataChat handleIncomingChat(IMEvent incChat, Context context) {
		String chatId = incChat.getIncomingChat().getChatId();
		if(TextUtils.isEmpty(chatId) || chatId.contains("_")){
			return null;
		}
		DataChatMessage msg = null;
		String initiator = incChat.getIncomingChat().getInitiator();
		// Starts from "", so an event without message text behaves like an empty message.
		String msgText = "";
		if (incChat.getIncomingChat().getMessage() != null) {
			msgText = incChat.getIncomingChat().getMessage();
		}
		if(!incChat.getIncomingChat().getIsChatConference()){
			chatId = initiator;
		}
		if (TextUtils.isEmpty(msgText) && incChat.getIncomingChat().getAttachmentUrl() != null) {
			msgText = context.getString(R.string.sharedFile);
		}
		// A message is built only when there is text or an attachment. An attachment URL forces
		// the text to the placeholder above, so msg is never null when the attachment block below
		// runs.
		if (!TextUtils.isEmpty(msgText) || incChat.getIncomingChat().getAttachmentUrl() != null) {
			msg = DataChatMessage.createMessage(initiator,msgText, false, incChat.getIncomingChat().getMessageId(), false,"");
		}
		if (incChat.getIncomingChat().getAttachmentUrl() != null) {
			msg.setChatAttachment(new ChatAttachment(incChat.getIncomingChat().getAttachmentFileName(), incChat.getIncomingChat().getAttachmentFileType(), incChat.getIncomingChat().getAttachmentUrl(), incChat.getIncomingChat().getAttachmentSize(), System.currentTimeMillis()));
		}
		DataChat chat = InstantMessaging.getInstance().getChats().get(chatId);
		HashMap<String, DataChatParticipant> parts = new HashMap<>();


		if(chat == null){
			DataChatParticipant dcp = DataChatParticipant.createParticipant(initiator);
			parts.put(initiator, dcp);
			chat =  new DataChat(chatId, parts, true, incChat.getIncomingChat().getChatName(), incChat.getIncomingChat().getIsChatConference());
		}
		if(!incChat.getIncomingChat().getIsChatConference()){
			InstantMessaging.getInstance().singleChatSessions.put(chatId, incChat.getIncomingChat().getChatId());
		}
		// The chat is marked active even when the event carried no message to add.
		chat.setActive(true);
        if(msg != null) {
            chat.addMessage(msg);
            chat.setTeaser(msg);
        }
			Log.i("[InstantMessagingHandler]", "Chat with " + chatId + " created");
			InstantMessaging.getInstance().putChat(chatId, chat);
		return chat;

	}

    /**
     * Acts only on chats that have an entry in singleChatSessions. The entry is removed only when
     * it matches chatId (ignoring case), but the chat is deactivated and re-stored whenever an
     * entry exists. Returns false, changing nothing, for chats without an entry, such as most
     * group chats.
     */
    static boolean deactivateChatSession(DataChat chat, String chatId) {
		Log.i("[InstantMessagingHandler]", "Started data handling with chatId " + chatId);
        if ((InstantMessaging.getInstance().singleChatSessions != null
                && InstantMessaging.getInstance().singleChatSessions.containsKey(chat.getId()))) {
            String chatSession = InstantMessaging.getInstance().singleChatSessions.get(chat.getId());
            if(chatSession != null && chatSession.equalsIgnoreCase(chatId)){
                InstantMessaging.getInstance().singleChatSessions.remove(chat.getId());
            }
            chat.setActive(false);
			Log.i("[InstantMessagingHandler]", "Chat deactivated");
            InstantMessaging.getInstance().getChats().put(chat.getId(), chat);
            return true;
        }
        return false;
    }

	/**
	 * Builds one local broadcast Intent per known action string, with the chat id and the extra
	 * data it needs. An unknown action sends no broadcast, but the chat list below is still
	 * posted.
	 */
	private static synchronized void broadcastChatAction(Context context, String chatId, String info,
                                            boolean isInitialChatMsg, String action, boolean ignoreNotification) {

		Intent intent  = null;

	    switch(action){
            case "com.torrovo.osmo.action.CHAT_STATUS_CON":
                // A reconnect is broadcast only when the server keeps history. The page index is
                // reset first, so history reloads from the first page, ten entries at a time.
                if(RestUser.getInstance().isChatHistoryAvailable()) {
					// get chat history again
					InstantMessaging.getInstance().nextPageIndex = 0;
					intent  = new Intent("com.torrovo.osmo.action.CHAT_STATUS_CON");
					int maxChatEntries = 10;
					InstantMessaging.getInstance().getChatHistory(maxChatEntries, InstantMessaging.getInstance().nextPageIndex, false, null, null, null);
				}
				break;

	        case "com.torrovo.osmo.action.IM_NEW_MESSAGE":
                intent  = new Intent("com.torrovo.osmo.action.IM_NEW_MESSAGE");
                intent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
                // The initial-message flag and the ignore-notification flag let receivers tell a
                // new chat from a follow-up message and decide whether to alert.
                intent.putExtra("com.torrovo.osmo.extra.INITIAL_CHAT_MSG", isInitialChatMsg);
                intent.putExtra("com.torrovo.osmo.extra.IM_IGNORE_NOTIFICATION", ignoreNotification);
	            break;

            case "com.torrovo.osmo.action.IM_TYPING":
                intent  = new Intent("com.torrovo.osmo.action.IM_TYPING");
                intent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
                // A null info means the partner stopped typing. handleAndNotify passes null for
                // any status other than TYPING.
                intent.putExtra("com.torrovo.osmo.extra.TYPING_MESSAGE", info);
                break;

            case "com.torrovo.osmo.action.IM_ERROR":
                intent = new Intent("com.torrovo.osmo.action.IM_ERROR");
                intent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
                intent.putExtra("com.torrovo.osmo.extra.CHAT_ERROR_MESSAGE", info);
                break;

            case "com.torrovo.osmo.action.IM_CHAT_LEFT":
                intent = new Intent("com.torrovo.osmo.action.IM_CHAT_LEFT");
                intent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
                break;

            case "com.torrovo.osmo.action.IM_DELETE_MESSAGE":
                intent = new Intent("com.torrovo.osmo.action.IM_DELETE_MESSAGE");
                intent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
                break;
        }
	    if(intent != null){
	        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

		// Copies the map values into a new list, so the posted snapshot does not share the list
		// with the live map.
		ArrayList<DataChat> chatList = new ArrayList<>(InstantMessaging.getInstance().chats.values());
		InstantMessaging.getInstance().getChatEventsList().postValue(chatList);
	}

	/**
	 * Only resolves the chat, first by chat id and then by the partner id. It changes no state and
	 * returns null for empty ids or ids containing "_".
	 */
	public static DataChat handleTypingEvent(IMEvent typingEvent){
		String typingChatId = typingEvent.getTyping().getChatId();
		if(TextUtils.isEmpty(typingChatId) || typingChatId.contains("_")){
			return null;
		}
		String chatPartnerId = typingEvent.getTyping().getChatPartner();
		DataChat chat = InstantMessaging.getInstance().getChatById(typingChatId);
		if(chat == null){
			chat = InstantMessaging.getInstance().getChatById(chatPartnerId);
		}
		return chat;
	}

	/**
	 * The chat is resolved by chat id, then participant id, then the sender ("from"). Every
	 * message whose id matches (ignoring case) is marked deleted: its text becomes the
	 * message_deleted string and it gets the deletion time. The loop does not stop at the first
	 * match.
	 */
	private static DataChat handleMessageDeleted(IMEvent message, Context context) {
	    if(message.getMessageDeleted() == null)
	        return null;
	    DataChat chat = null;
        String messageChatId = message.getMessageDeleted().getChatId();
        if(!TextUtils.isEmpty(messageChatId) && message.getMessageDeleted() != null &&
                message.getMessageDeleted().getMessageId() != null && !messageChatId.contains("_")) {
            chat = InstantMessaging.getInstance().getChatById(messageChatId);
            if(chat == null){
                messageChatId = message.getMessageDeleted().getParticipantId();
                chat = InstantMessaging.getInstance().getChatById(messageChatId);
            }
            if(chat == null){
                messageChatId = message.getMessageDeleted().getFrom();
                chat = InstantMessaging.getInstance().getChatById(messageChatId);
            }
            String deletedMessage = context.getString(R.string.message_deleted);
            String messageID = message.getMessageDeleted().getMessageId();
            String timestamp = String.valueOf(message.getMessageDeleted().getDateDeleted());
            if(chat != null) {
                for (DataChatMessage msg : chat.getMessages()) {
                    if (messageID.equalsIgnoreCase(msg.getId())) {
                        boolean isChatTeaser = false;
                        // The identity check finds whether the changed message is the chat's
                        // teaser, so it can be passed to setTeaser again after its text changes.
                        if(msg == chat.getTeaser()){
                            isChatTeaser = true;
                        }
                        msg.setDeletedTimeStamp(timestamp);
                        msg.setMessage(deletedMessage);
                        msg.setDeleted(true);
                        if(isChatTeaser)
                            chat.setTeaser(msg);
                    }
                }
                // Stored under the id that finally matched, which may be the participant or sender
                // id.
                InstantMessaging.getInstance().getChats().put(messageChatId, chat);
            }
        }
        return chat;
    }

	/**
	 * Mirrors a message this user sent from another client. The sender is the current user's id,
	 * and the third createMessage argument is true, while incoming handlers pass false.
	 */
	private static DataChat handleSendMessage(IMEvent sendMessageEvent, Context context){
		String senderId = RestUser.getInstance().getUserId();
		String msgText = sendMessageEvent.getSynchronizeClients().getMessage();
		if (TextUtils.isEmpty(msgText) && sendMessageEvent.getSynchronizeClients().getAttachmentUrl() != null) {
			msgText = context.getString(R.string.sharedFile);
		}
		DataChatMessage msg = DataChatMessage.createMessage(senderId, msgText, true, sendMessageEvent.getSynchronizeClients().getMessageId(),false,"");
		String chatId = sendMessageEvent.getSynchronizeClients().getChatId();
		DataChat chat = InstantMessaging.getInstance().getChatById(chatId);
		if(chat == null){
			// A server session id is turned back into the local chat key. Otherwise the same id is
			// looked up again.
			if(InstantMessaging.getInstance().singleChatSessions.containsValue(chatId)){
				chatId = findSessionChatId(chatId);
			}
			chat = InstantMessaging.getInstance().getChatById(chatId);
		}
		if (sendMessageEvent.getSynchronizeClients().getAttachmentUrl() != null) {
			msg.setChatAttachment(new ChatAttachment(sendMessageEvent.getSynchronizeClients().getAttachmentFileName(), sendMessageEvent.getSynchronizeClients().getAttachmentFileType(), sendMessageEvent.getSynchronizeClients().getAttachmentUrl(), sendMessageEvent.getSynchronizeClients().getAttachmentSize(), System.currentTimeMillis()));
		}
		// As with incoming messages, empty messages without an attachment are not stored, but the
		// chat is still written back.
		if(chat != null) {
            if (!msg.isEmpty() || msg.getAttachment() != null) {
                chat.addMessage(msg);
                chat.setTeaser(msg);
            }
			InstantMessaging.getInstance().putChat(chatId, chat);
		}
		return chat;
	}


    /**
     * Dispatches on the event type in a fixed order. The SynchronizeClients sub-types are checked
     * only when no earlier type matched, and errors only when getSynchronizeClients() returns
     * null. Each branch sets the action, calls its handler and broadcasts only when a chat came
     * back.
     */
    public static synchronized void handleAndNotify(Context context, IMEvent newEvent) {
		DataChat chat = null;
        HashMap<String, DataChat> chats = InstantMessaging.getInstance().getChats();
		String chatId = null;
		String action = null;
		// A CON connection status has no chat, so chatId stays null and notifications are
		// suppressed.
		if ("CONNECTION_STATUS".equalsIgnoreCase(newEvent.getType())
                && newEvent.getConnectionStatus().getStatus() != null
                && newEvent.getConnectionStatus().getStatus().equalsIgnoreCase("CON")) {
            action = "com.torrovo.osmo.action.CHAT_STATUS_CON";
            broadcastChatAction(context, chatId, null, false, action, true);
        }else if("INCOMING_CHAT".equalsIgnoreCase(newEvent.getType()) && newEvent.getIncomingChat() != null) {
			action = "com.torrovo.osmo.action.IM_NEW_MESSAGE";
			chat = handleIncomingChat(newEvent, context);
			String msgText = newEvent.getIncomingChat().getMessage();
			if(chat != null) {
				DataChatMessage msg = chat.getLastMessage();
				// A notification is raised only for text messages. An attachment-only first
				// message has empty event text, so it is broadcast with ignoreNotification true.
				if(msg != null && !TextUtils.isEmpty(msgText)) {
					// With push notifications enabled the local notification is skipped, but the
					// broadcast still goes out with ignoreNotification false.
					if(!RestUser.getInstance().hasPushNotificationEnabled()) {
						NotificationHandler.setIncomingIMNotification(context, msg.getMessage(context), msg.getSenderDisplayName(), chat.getId());
					}
					broadcastChatAction(context, chat.getId(), null, true, action, false);
				} else {
					broadcastChatAction(context, chat.getId(), null, true, action, true);
				}
			}
		}else if("NEW_MESSAGE".equalsIgnoreCase(newEvent.getType()) &&newEvent.getNewMessage() != null) {
			action = "com.torrovo.osmo.action.IM_NEW_MESSAGE";
			chat = handleNewMessage(newEvent, context);
			if(chat != null) {
				DataChatMessage msg = chat.getLastMessage();
				if (!RestUser.getInstance().hasPushNotificationEnabled()) {
					// The notification uses the raw text from the event, while the sender name
					// comes from the chat's last stored message.
					NotificationHandler.setIncomingIMNotification(context, newEvent.getNewMessage().getMessage(), msg.getSenderDisplayName(), chat.getId());
				}
				broadcastChatAction(context, chat.getId(), null, false, action, false);
			}
		}else if("CHAT_CHANGED".equalsIgnoreCase(newEvent.getType()) && newEvent.getChatChanged() != null) {
			action = "com.torrovo.osmo.action.IM_NEW_MESSAGE";
			chat = handleChatChanged(newEvent, chats);
			if(chat != null) {
				// Membership changes clear the chat's notification and are broadcast with
				// notifications suppressed.
				NotificationHandler.removeIMNotification(context, newEvent.getChatChanged().getChatId());

                broadcastChatAction(context, chat.getId(), null, false, action, true);
			} else {
                // handleChatChanged returns null when the user left permanently and the chat was
                // removed. The list is posted directly, so the UI drops the chat.
                ArrayList<DataChat> chatList = new ArrayList<>(InstantMessaging.getInstance().chats.values());
                InstantMessaging.getInstance().getChatEventsList().postValue(chatList);
            }
		}else if("TYPING".equalsIgnoreCase(newEvent.getType())){
			chat = handleTypingEvent(newEvent);
			if(chat != null){
				DataChatParticipant dcp = chat.getParticipantByImAddress(newEvent.getTyping().getChatPartner());
				// A typing broadcast needs the partner to be a known participant and the Contacts
				// singleton to exist. Otherwise the event is dropped quietly.
				if(dcp != null && Contacts.getInstance() != null){
					Contact person = Contacts.getInstance().retrieveContactByImAddress(dcp.getImAddress());
					String info = context.getString(R.string.chatTyping,
							InstantMessaging.getInstance().assembleParticipantName(person, true));
					String typeIndicator = newEvent.getTyping().getIndicateTyping().getStatus();
					action = "com.torrovo.osmo.action.IM_TYPING";
					// Any status other than TYPING clears the info, which receivers read as typing
					// stopped.
					if(!"TYPING".equalsIgnoreCase(typeIndicator)){
						info = null;
					}
					broadcastChatAction(context, chat.getId(), info, false, action, true);
				}
			}
		} else if("MESSAGE_DELETED".equalsIgnoreCase(newEvent.getType())) {
            Log.d("[InstantMessagingHandler]", "Message Deleted event. Handling it...");
	    	action = "com.torrovo.osmo.action.IM_DELETE_MESSAGE";
			chat = handleMessageDeleted(newEvent, context);
			if(chat != null) {
						Log.d("[InstantMessagingHandler]", "Sending Deleted Message Broadcast...");
						broadcastChatAction(context, chat.getId(), null, false, action, false);
			}
	    }else if(newEvent.getSynchronizeClients() != null){
			if("CREATE_CHAT".equalsIgnoreCase(newEvent.getSynchronizeClients().getType())){
				action = "com.torrovo.osmo.action.IM_NEW_MESSAGE";
				chat = handleCreateChat(newEvent);
				if(chat != null){
					// A created chat counts as an initial message for receivers, but raises no
					// notification.
					broadcastChatAction(context, chat.getId(), null, true, action, true);
				}
			} else if("LEAVE_CHAT".equalsIgnoreCase(newEvent.getSynchronizeClients().getType()) && newEvent.getSynchronizeClients().getChatId() != null){
				action = "com.torrovo.osmo.action.IM_CHAT_LEFT";
				chat = handleLeaveChat(newEvent, context);
				if(chat != null){
					broadcastChatAction(context, chat.getId(), null, false, action, true);
				}
			} else if("LEAVE_CHAT_PERMANENTLY".equalsIgnoreCase(newEvent.getSynchronizeClients().getType()) && newEvent.getSynchronizeClients().getChatId() != null){
				action = "com.torrovo.osmo.action.IM_CHAT_LEFT";
				chat = handleLeaveChatPermanently(newEvent, context);
				if(chat != null){
					broadcastChatAction(context, chat.getId(), null, false, action, true);
				}
			}else if("SEND_MSG".equalsIgnoreCase(newEvent.getSynchronizeClients().getType()) && newEvent.getSynchronizeClients().getChatId() != null){
				action = "com.torrovo.osmo.action.IM_NEW_MESSAGE";
				chat = handleSendMessage(newEvent, context);
				if(chat != null){
					broadcastChatAction(context, chat.getId(), null, false, action, true);
				}
			}
		}else if(newEvent.getError() != null){
			handleError(context, newEvent.getError());
		}
	}

	/**
	 * Reads positional extra information: index 0 is the chat id, index 1 the error target, index
	 * 2 the participant id. Returns at once when the first entry or its value is missing.
	 */
	private static void handleError(Context context, net.norrilio.webclient.protobuf.errorcode.Error error) {
		if(error.getAdditionalInformationList() == null || error.getAdditionalInformationList().size() <= 0 ||
				error.getAdditionalInformationList().get(0) == null || error.getAdditionalInformationList().get(0).getValue() == null){
			return;
		}
		String chatId = error.getAdditionalInformationList().get(0).getValue();
		String errorTarget = "";
		if( error.getAdditionalInformationList().size() > 1) {
			errorTarget = error.getAdditionalInformationList().get(1).getValue();
		}
		String displayName = "";
		// Resolution order is chat id, then participant id (only when index 2 exists), then a
		// reverse session lookup of the chat id.
		DataChat chat = InstantMessaging.getInstance().getChatById(chatId);
		if(error.getAdditionalInformationList().size() > 2){
			String participantId = error.getAdditionalInformationList().get(2).getValue();
			if(chat == null){
				chat = InstantMessaging.getInstance().getChatById(participantId);
			}
			if(chat != null){
				// The display name is filled only when the participant is found in the resolved
				// chat. Otherwise it stays "", which picks the bare message variants.
				DataChatParticipant dcp = chat.getParticipantByImAddress(participantId);
				if(dcp != null){
					displayName = "" + dcp.getDisplayName();
				}
			}
		}
		if(chat == null){
			String sessionChatId = findSessionChatId(chatId);
			if(sessionChatId != null){
				chat = InstantMessaging.getInstance().getChatById(sessionChatId);
			}
		}
		String errorMessage = "";
		if(!TextUtils.isEmpty(error.getId())) {
			errorMessage = getErrorMessage(context, error.getId(), errorTarget, displayName);
		}
		if(chat != null){
			// A NoChat error also deactivates the chat's session, so the user is told and the chat
			// no longer shows as active.
			if("_error.IM-NoChat_".equalsIgnoreCase(error.getId())){
				InstantMessagingHandler.deactivateChatSession(chat, chatId);
			}
			// Errors with no text, such as unknown ids or an empty id, are not broadcast. The
			// NoChat deactivation above still happens.
			if(!TextUtils.isEmpty(errorMessage)) {
				broadcastChatAction(context, chat.getId(), errorMessage, false, "com.torrovo.osmo.action.IM_ERROR", false);
			}
		}
	}

    /**
     * Maps a server error id to a localized text. Error variants need both target and display
     * name, warnings need only the display name, and the "Bare" strings are used when the needed
     * values are empty. Unknown ids return "", which callers treat as nothing to show.
     */
    @NonNull
    public static String getErrorMessage(Context context, @NonNull String error, @Nullable String targetText, @Nullable String displayName) {

        String errorMessage = "";
        switch (error){
		case "_error.IM-MessageSendErrorUnknown_":
			if(TextUtils.isEmpty(targetText) || TextUtils.isEmpty(displayName)){
				errorMessage = context.getString(R.string.messageSendErrorUnknownBare);
			} else{
				errorMessage = context.getString(R.string.messageSendErrorUnknown, displayName, targetText);
			}
			break;
		case "_error.IM-MessageSendErrorUnavailable_":
			if(TextUtils.isEmpty(targetText) || TextUtils.isEmpty(displayName)){
				errorMessage = context.getString(R.string.messageSendErrorUnavailableBare);
			} else{
				errorMessage = context.getString(R.string.messageSendErrorUnavailable, displayName, targetText);
			}
			break;
		case "_error.IM-MessageSendWarningUnknown_":
			if(TextUtils.isEmpty(displayName)){
				errorMessage = context.getString(R.string.messageSendWarningUnknownBare);
			} else{
				errorMessage = context.getString(R.string.messageSendWarningUnknown, displayName);
			}
			break;
		case "_error.IM-MessageSendWarningUnavailable_":
			if(TextUtils.isEmpty(displayName)){
				errorMessage = context.getString(R.string.messageSendWarningUnavailableBare);
			} else{
				errorMessage = context.getString(R.string.messageSendWarningUnavailable, displayName);
			}
			break;
		case "_error.IM-MessageSendError_":
		// Both ids fall through to the same send-error text, formatted with the target when
		// present.
		case "_error.IM-ChatMessageError_":
			if(TextUtils.isEmpty(targetText)){
				errorMessage = context.getString(R.string.messageSendErrorBare);
			} else{
				errorMessage = context.getString(R.string.messageSendError, targetText);
			}
			break;
		case "_error.IM-InvitationFailed_":
			errorMessage = context.getString(R.string.invitationFailed);
			break;
		case "_error.IM-NoChat_":
			errorMessage = context.getString(R.string.errorNoChat);
			break;
		default:
			break;
		}
		return errorMessage;
	}

	/**
	 * Reverse lookup in singleChatSessions: returns the first local chat id whose session id
	 * matches, ignoring case, or null when none does. It scans every entry.
	 */
	private static String findSessionChatId(String chatId) {
		for(Map.Entry<String, String> entry : InstantMessaging.getInstance().singleChatSessions.entrySet()){
			if(entry.getValue().equalsIgnoreCase(chatId)){
				return entry.getKey();
			}
		}
		return null;
	}
}
