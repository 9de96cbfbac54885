/*
 * Keeps the state of one open chat screen and passes its actions to the InstantMessaging
 * singleton. Those actions are deleting a message, and clearing the chat's unread count along with
 * its notification.
 */
package com.fennora.osmo.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.fennora.osmo.phone.NotificationHandler
import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.servlet.InstantMessaging

class ChatDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private var instantMessaging: InstantMessaging? = InstantMessaging.getInstance()
    lateinit var chatTitle: String
    /**
     * The caller must assign this before reading it; a read before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chatLive: MutableLiveData<DataChat>
    var displayImageUrl = MutableLiveData<String>()

    init {

        if (this::chatLive.isInitialized) {
            chatTitle = chatLive.value?.getChatDisplayTitle(application).toString()

        }
    }


    /**
     * Calls getInstance() directly instead of using the nullable field above.
     */
    fun deleteMessage(chatId: String, messageId: String) {
        InstantMessaging.getInstance().deleteMessage(chatId, messageId)
    }


    /**
     * Resets the counter keyed by chat id and group flag, then removes the notification with the
     * given id. The reset is silently skipped if instantMessaging is null, but the notification is
     * still removed.
     */
    fun resetUnreadCounter(chat: DataChat, notificationId: String) {
        instantMessaging?.resetUnreadMsgCounter(chat.id, chat.isGroup)
        NotificationHandler.removeIMNotification(
            getApplication(), notificationId)
    }

}
