/*
 * Filters each contact list emitted by the lookup flow down to contacts whose business phone
 * equals the requested number exactly, then posts the first match to the view model's message.
 * Empty lists and lists without a match leave message unchanged.
 */
package com.fennora.osmo.viewmodels

import com.fennora.osmo.log.Log
import kotlinx.coroutines.flow.FlowCollector
import net.norrilio.webclient.protobuf.contact.Contact

class ContactNumberCollector(private val model: CallCommunicatorViewModel, private val number: String) : FlowCollector<List<Contact>> {
    override suspend fun emit(value: List<Contact>) {
        if (value.isNotEmpty()) {
            val filtered = value.filter { it.businessPhone == number }

            if(filtered.isNotEmpty()) {
                Log.d("[CallCommunicatorViewModel]","UC Contacts filtering found result")
                model.message.postValue(filtered.first())
            } else {
                Log.d("[CallCommunicatorViewModel]","UC Contacts filtering failed")
            }
        }
    }
}
