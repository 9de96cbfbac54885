/*
 * Gives a chat-info screen the chat it shows, plus helpers for each participant's contact, name
 * and a count header. chatData starts as an empty DataChat, so observers get a value before
 * setChatId replaces it with the chat looked up by id.
 */
package com.fennora.osmo.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.fennora.osmo.OsmoApplication
import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.itemdata.DataChatParticipant
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.restservice.servlet.InstantMessaging
import com.torrovo.osmo.R

import net.norrilio.webclient.protobuf.contact.Contact

class ChatInfoViewModel(application: Application) : AndroidViewModel(
    application
) {
    val chatData = MutableLiveData<DataChat>()

    init {
        chatData.value = DataChat()
    }

    /**
     * Tries the contact cache by contact id first, and falls back to the IM address lookup only
     * when the cache returns null.
     */
    fun getContact(data: DataChatParticipant): Contact? {
        return Contacts.getInstance().getUCContactFromCache(data.contactId)
            ?: Contacts.getInstance().getContactByImAddress(data.imAddress, null)
    }

    fun getName(data: DataChatParticipant) :CharSequence? {
        return data.displayName
    }

    /**
     * For example, 3 gives "3 " followed by the localized participants string.
     */
    fun getParticipantsHeader(data: Int): CharSequence? {
        return "$data ${getApplication<OsmoApplication>().getString(R.string.participants)}"
    }

    /**
     * Assigns LiveData.value, so it must be called on the main thread.
     */
    fun setChatId(chatId: String) {
        chatData.value = InstantMessaging.getInstance().getChatById(chatId)
    }


}
