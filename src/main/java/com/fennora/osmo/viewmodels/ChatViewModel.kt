/*
 * Exposes the chat list and contact presence held by the InstantMessaging and Contacts singletons,
 * and drives paged loading of chat history. getInitChatHistory asks for a first page of 10
 * starting at index 0. Each later getNextChatHistory call reuses the next page index stored by
 * InstantMessaging. Paging therefore depends on InstantMessaging updating that index after each
 * page.
 */
package com.fennora.osmo.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.restservice.servlet.InstantMessaging

import net.norrilio.webclient.protobuf.contact.Contact

class ChatViewModel(application: Application) : AndroidViewModel(application) {

    private val instantMessaging: InstantMessaging = InstantMessaging.getInstance()

    /**
     * Returns the singleton's own LiveData, so every observer shares the same list.
     */
    fun chatEventList(): MutableLiveData<ArrayList<DataChat>> {
        return instantMessaging.getChatEventsList() as MutableLiveData<ArrayList<DataChat>>
    }

    fun contactDataListPresence(): MutableLiveData<List<Contact>> {
        return Contacts.getInstance().contactslistPresence
    }

    fun nextPageIndex(): LiveData<Long> {
        return instantMessaging.getNextPageIndexLiveData() as LiveData<Long>
    }

    fun getViewPageIndex(): Long {
        return instantMessaging.nextPageIndex
    }

    fun getInitChatHistory() {
        instantMessaging.getChatHistory(10, 0L, false, null, null, null)
    }

    fun getNextChatHistory() {
        val nextPageIndex = instantMessaging.nextPageIndex
        // -1 marks that no further page exists, so nothing is requested.
        if (nextPageIndex != -1L) {
            instantMessaging.getChatHistory(10, nextPageIndex, false, null, null, null)
        }
    }

}
