/*
 * Loads device contacts in a coroutine bound to a lifecycle and passes them to the Contacts
 * singleton. The two overloads differ. The Lifecycle overload keeps the last list and forwards a
 * result only when the cache is still empty. The LifecycleOwner overload forwards every result,
 * including null when no activity is given.
 */
package com.fennora.osmo.dbutils

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.fennora.osmo.restservice.servlet.Contacts
import kotlinx.coroutines.launch
import net.norrilio.webclient.protobuf.contact.Contact

object ReadDeviceContactsUtil {
    private var cachedContacts = listOf<Contact>()

    fun fetchContacts(lifecycleScope: Lifecycle, activity: Activity?, isFromCache: Boolean) {
        lifecycleScope.coroutineScope.launch {
            val contacts = activity?.let {
                ReadDevicesContacts(it, isFromCache).execute()
            }
            contacts?.let {
                // Only the first non-empty load is forwarded; later loads just refresh the cache.
                if(cachedContacts.isEmpty() && it.isNotEmpty()){
                    Contacts.getInstance().setDeviceContacts(it)
                }
                cachedContacts = it
            }
        }
    }

    fun fetchContacts(lifecycleScope: LifecycleOwner, activity: Activity?, isFromCache: Boolean) {
        lifecycleScope.lifecycleScope.launch {
            Contacts.getInstance().setDeviceContacts(activity?.let {
                ReadDevicesContacts(it, isFromCache).execute()
            })
        }
    }

}
