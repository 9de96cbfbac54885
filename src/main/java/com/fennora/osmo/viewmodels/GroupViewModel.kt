/*
 * Mirrors the contact groups held by the Contacts singleton as a list of display names for the UI.
 * The init block observes the singleton's group LiveData with observeForever. On each change it
 * rebuilds the name list, registers each named group with Contacts under its name, and posts the
 * names to groups. onCleared removes that observer. The edit methods pass straight through to
 * Contacts, and deleteGroup resolves a name through the map filled by the observer.
 */
package com.fennora.osmo.viewmodels

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.Contacts
import net.norrilio.webclient.protobuf.contact.ContactGroup

class GroupViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Holds display names only; it is filled with postValue, so it can be updated from any thread.
     */
    var groups: MutableLiveData<ArrayList<String>> = MutableLiveData()
    private lateinit var groupsLiveData: LiveData<ArrayList<ContactGroup>>
    private lateinit var groupsObserver: Observer<ArrayList<ContactGroup>?>
    /**
     * Pair of group position and child position, written by updateSelectedGroup; the setter only
     * stores the value.
     */
    var uiSelectedGroup: Pair<Int, Int> = Pair(0, 0)
        set(value) {
            field = value
        }

    init {
        /**
         * Create groups list and populate list with groups,
         * Data for group data is in #Contact singleton.
         */
        val localLiveData: LiveData<ArrayList<ContactGroup>> =
            Contacts.getInstance().getGroups()
        groupsLiveData = localLiveData
        // A null or empty list still posts an empty name list, so the UI is cleared. Groups with a
        // null or empty display name are left out of both the name list and the name lookup; for
        // example, groups named "A", "" and "B" post ["A", "B"].
        groupsObserver = Observer<ArrayList<ContactGroup>?> { list: ArrayList<ContactGroup>? ->
            val groupNames: ArrayList<String> = ArrayList<String>()
            if (list != null) {
                if (list.size > 0) {
                    for (group in list) {
                        val name: String? = group.getDisplayName()
                        if (!TextUtils.isEmpty(name)) {
                            groupNames.add(name!!)
                            /**
                             * Add group to Contact
                             */
                            Contacts.getInstance().setGroupForName(name, group)
                        }
                    }
                }
            }
            postGroups(groupNames)
        }
        // observeForever takes no lifecycle owner, so the removeObserver call in onCleared is what
        // stops the singleton's LiveData from keeping this observer and view model alive.
        localLiveData.observeForever(groupsObserver)
    }

    override fun onCleared() {
        groupsLiveData.removeObserver(groupsObserver)
        super.onCleared()
    }

    private fun postGroups(contactsGroups: ArrayList<String>) {
        groups.postValue(contactsGroups)
    }

    fun updateGroup(group: ContactGroup) {
        Contacts.getInstance().updateGroup(group)
    }

    fun createGroup(group: ContactGroup) {
        Contacts.getInstance().createGroup(group)
    }

    fun getGroupForName(groupName: String): ContactGroup? {
        return Contacts.getInstance().getGroupForName(groupName)
    }

    /**
     * The lookup only finds names that the observer has passed to setGroupForName, so a name not
     * seen yet is logged as an error and nothing is deleted.
     */
    fun deleteGroup(groupName: String) {
        val group = Contacts.getInstance().getGroupForName(groupName)
        group?.let {
            Contacts.getInstance().deleteGroup(group.groupId)
        } ?: run {
            Log.e(
                TAG,
                "No group with $groupName for deletion."
            )
        }
    }

    fun updateSelectedGroup(groupPosition: Int, childPosition: Int) {
        uiSelectedGroup = Pair(groupPosition, childPosition)
    }

    companion object {
        private const val TAG = "GroupViewModel"
    }
}
