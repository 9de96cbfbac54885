/*
 * Converts between the protobuf Contact and the Room DbContact entity, copying fields one to one.
 */
package com.torrovo.osmo.extension

import com.torrovo.osmo.db.DbContact
import net.norrilio.webclient.protobuf.contact.Contact

fun List<DbContact>.toContact(): ArrayList<Contact> {
    val contacts = arrayListOf<Contact>()
    this.forEach {
        contacts.add(it.toContact())
    }
    return contacts
}

/**
 * Arguments are positional, so their order must match the DbContact constructor parameters.
 */
fun Contact.toDb() = DbContact(
    contactId,
    firstName,
    lastName,
    businessPhone,
    businessPhoneNormalized,
    workEmail,
    imaddress,
    company,
    department,
    presenceuid,
    readOnly,
    contactType,
    mergePriority,
    hasPicture,
    connectorId,
)
