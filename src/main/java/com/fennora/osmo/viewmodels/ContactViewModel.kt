/*
 * Gives contact screens the contact lists held by the Contacts singleton and the sort setting held
 * by RestUser, and sorts lists by that setting. contactDataList starts a full fetch when the
 * cached list is null or empty; otherwise it returns the existing LiveData. Group members are
 * requested by id through Contacts, and nothing is returned here, so results surface through the
 * Contacts LiveData.
 */
package com.fennora.osmo.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.restservice.servlet.RestUser
import com.torrovo.osmo.util.SortContactListUtil

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import net.norrilio.webclient.protobuf.contact.Contact
import net.norrilio.webclient.protobuf.contact.ContactGroup

class ContactViewModel(application: Application) : AndroidViewModel(
    application
) {

    companion object {

        /**
         * Source-only marker whose constants name which placeholder a contact screen shows;
         * nothing checks the values at runtime.
         */
        @MustBeDocumented
        @Retention(AnnotationRetention.SOURCE)
        annotation class EmptyView {
            companion object {
                const val NONE = 0
                const val LOADING = 1
                const val NO_PERMISSION = 2
                const val NO_CONTACTS = 3
            }
        }

        const val LOG_TAG = "[ContactViewModel]"
    }

    @JvmField
    var contactDataListPresence: MutableLiveData<List<Contact>> =
        Contacts.getInstance().contactslistPresence

    @JvmField
    var contactDataListSearch: MutableLiveData<List<Contact>> =
        Contacts.getInstance().contactsListSearch

    val newContactId: MutableLiveData<String> = MutableLiveData()
    val liveSortByDisplayNameConfig: MutableLiveData<String> =
        RestUser.getInstance().liveSortByDisplayNameConfig

    private fun readSortByDisplayName(): String? {
        return RestUser.getInstance().getExtendedConfig("sortByDisplayName")
    }

    /**
     * The getter runs on every read, so each access re-checks the cache and may start a new fetch.
     */
    val contactDataList: LiveData<List<Contact>>
        get() = if (Contacts.getInstance().contactsList == null || Contacts.getInstance().contactsList.size == 0) {
            Contacts.getInstance().getAllContacts(false)
        } else Contacts.getInstance().contactslist

    fun getContactsForGroup(group: ContactGroup, fromCache: Boolean) {
        // A null id list becomes an empty one, so the lookup always gets a non-null list.
        var ids = group.contactIdList
        if (ids == null) {
            ids = ArrayList()
        }
        Contacts.getInstance().getUCContactsFromIds(ids, fromCache)
    }

    @JvmOverloads
    fun sortContactsByConfig(
        contactsList: List<Contact>,
        sortByDisplay: String? = null
    ): List<Contact> {
        // An explicit argument takes precedence over the stored config. If both are null, an empty
        // string is passed on to the sort utility.
        val sortBy: String? = sortByDisplay ?: readSortByDisplayName()
        Log.d(LOG_TAG,"sortContactsByConfig $sortByDisplay - $sortBy")
        return SortContactListUtil.getSortBy(contactsList, sortBy ?: "")
    }

}
