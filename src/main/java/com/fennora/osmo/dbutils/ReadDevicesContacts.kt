/*
 * Reads the device's address book into Contact records and indexes their phone numbers in a shared
 * cache. `execute` runs `readContacts` on the IO dispatcher. `readContacts` walks the matching
 * contact rows. For each one it reuses a Contact from the id cache when `fromCache` allows it, or
 * else calls `buildContact`, which runs one phone query and one email query for that id. Typed
 * numbers and addresses go into fixed slots, and the remaining ones fill empty slots in a set
 * order. Every resulting contact, built or reused, is then passed to `cachePhoneNumbers`.
 */
package com.fennora.osmo.dbutils

import android.app.Activity
import android.content.ContentResolver
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.util.Log

import com.fennora.osmo.restservice.servlet.Contacts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.norrilio.webclient.protobuf.contact.Contact

/**
 * `fromCache` decides two things in `readContacts`: whether Contacts held in the id cache are
 * reused, and whether the number cache is cleared before it is refilled.
 */
class ReadDevicesContacts(
    private val activity: Activity,
    private val fromCache: Boolean,
) {
    companion object {
        const val LOG_TAG: String = "ReadDeviceContacts"

        private val contactsUri = ContactsContract.Contacts.CONTENT_URI
        private val phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        private val emailProjection =
            arrayOf(ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.LABEL)
        private val phoneProjection =
            arrayOf(ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL)
    }

    /**
     * Indexes the contact under each of its four phone slots; `cacheByNumber` skips blank slots,
     * so a contact with only a mobile number adds one entry.
     */
    private fun cachePhoneNumbers(contact: Contact) {
        cacheByNumber(contact.businessPhone, contact)
        cacheByNumber(contact.homePhone, contact)
        cacheByNumber(contact.mobilePhone, contact)
        cacheByNumber(contact.businessPhone2, contact)
    }


    /**
     * Untyped addresses fill `workEmail` first, then `homeEmail`, and only while those are empty.
     * Example: work already set and others [a, b] gives home = a, and b is dropped.
     */
    private fun assignOtherEmails(
        contact: Contact,
        otherEmails: ArrayList<String>,
    ) {
        if (otherEmails.isNotEmpty()) {
            for (e in otherEmails) {
                if (TextUtils.isEmpty(contact.workEmail)) {
                    contact.workEmail = e
                    continue
                }
                if (TextUtils.isEmpty(contact.homeEmail)) {
                    contact.homeEmail = e
                }
            }
        }
    }

    /**
     * Untyped numbers fill the first empty slot in the order business, home, mobile,
     * businessPhone2; once all four are set, the rest are dropped. Example: mobile set and others
     * [x, y, z] gives business = x, home = y, businessPhone2 = z.
     */
    private fun assignOtherPhones(
        contact: Contact,
        otherPhones: ArrayList<String>,
    ) {
        if (otherPhones.isNotEmpty()) {
            for (number in otherPhones) {
                if (TextUtils.isEmpty(contact.businessPhone)) {
                    contact.businessPhone = number
                    continue
                }
                if (TextUtils.isEmpty(contact.homePhone)) {
                    contact.homePhone = number
                    continue
                }
                if (TextUtils.isEmpty(contact.mobilePhone)) {
                    contact.mobilePhone = number
                    continue
                }
                if (TextUtils.isEmpty(contact.businessPhone2)) {
                    contact.businessPhone2 = number
                }
            }
        }
    }

    /**
     * Builds a Contact from the phone and email rows whose contact_id equals `nativeContactId`.
     * `name` and `photoUri` come straight from the contacts row read by `readContacts`.
     */
    private fun buildContact(
        cr: ContentResolver,
        nativeContactId: String,
        name: String,
        photoUri: String,
    ): Contact {
        val contact = Contact()
        val args = arrayOf(nativeContactId)
        val otherPhones = arrayListOf<String>()

        // Rows come sorted by type, then number. Among rows of one type, the last row seen
        // overwrites the slot, and untyped numbers keep this order for `assignOtherPhones`.
        cr.query(phoneUri, phoneProjection, "contact_id= ? ", args,
            "${ContactsContract.CommonDataKinds.Phone.TYPE} COLLATE LOCALIZED ASC, ${ContactsContract.CommonDataKinds.Phone.NUMBER} ASC")?.use { phonesCursor ->
            if (phonesCursor.moveToFirst()) {
                val idx_number =
                    phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val idx_type = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
                do {
                    // A null number is stored as "0", and a null type reads as "0", which is
                    // TYPE_CUSTOM and so goes to the else branch.
                    val number = if (phonesCursor.isNull(idx_number)) {
                        null
                    } else {
                        phonesCursor.getString(idx_number)
                    } ?: "0"
                    val typeStr = if (phonesCursor.isNull(idx_type)) {
                        null
                    } else {
                        phonesCursor.getString(idx_type)
                    } ?: "0"

                    // A type that is not an integer is logged and treated as 0, so the number
                    // still ends up in `otherPhones`.
                    val type = try {
                        Integer.parseInt(typeStr)
                    } catch (e: NumberFormatException) {
                        Log.e(LOG_TAG, "NumberFormatException for phone_type: $typeStr", e)
                        0
                    }

                    when (type) {
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> {
                            contact.homePhone = number
                        }

                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> {
                            contact.mobilePhone = number
                        }

                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> {
                            contact.businessPhone = number
                        }

                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE -> {
                            contact.businessPhone2 = number
                        }

                        else -> {
                            // Fax, pager and similar types are left out, so they never fill a free
                            // slot.
                            if (isUsablePhoneType(type)) {
                                otherPhones.add(number)
                            }
                        }
                    }
                } while (phonesCursor.moveToNext())
                phonesCursor.close()
            }
        }
        // Runs only after every row is read, so typed numbers claim their own slots first. Run
        // earlier, an untyped number could take `businessPhone` before the work row was seen.
        assignOtherPhones(contact, otherPhones)

        val otherEmails = arrayListOf<String>()

        cr.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProjection,
            "contact_id= ? ", args, null
        )
            ?.use { emailCursor ->
                val idx_number =
                    emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
                val idx_type = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)
                // `moveToNext` from the start position also covers an empty cursor, unlike the
                // `moveToFirst`/do-while form used for phones.
                while (emailCursor.moveToNext()) {
                    // A null address becomes "". In `assignOtherEmails` such an entry sets
                    // `workEmail` to "", which still counts as empty for the next address.
                    val number = if (emailCursor.isNull(idx_number)) {
                        null
                    } else {
                        emailCursor.getString(idx_number)
                    } ?: ""
                    val typeStr = if (emailCursor.isNull(idx_type)) {
                        null
                    } else {
                        emailCursor.getString(idx_type)
                    } ?: "0"

                    val type = try {
                        Integer.parseInt(typeStr)
                    } catch (e: NumberFormatException) {
                        Log.e(LOG_TAG, "NumberFormatException for phone_type: $typeStr", e)
                        0
                    }

                    // Unlike phones, emails of every other type go to `otherEmails` without
                    // filtering.
                    when (type) {
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK -> {
                            contact.workEmail = number
                        }

                        ContactsContract.CommonDataKinds.Email.TYPE_HOME -> {
                            contact.homeEmail = number
                        }

                        else -> {
                            otherEmails.add(number)
                        }
                    }
                }
                emailCursor.close()
            }
        assignOtherEmails(contact, otherEmails)

        // `readContacts` maps a null photo to "", so both cases end as a null `pictureId`.
        if (TextUtils.isEmpty(photoUri)) {
            contact.pictureId = null
        } else {
            contact.pictureId = photoUri
        }
        contact.contactType = "DEVICE_CONTACT"
        contact.contactId = nativeContactId
        contact.displayName = name

        return contact
    }

    /**
     * `normalizeNumber` keeps only digits and a leading '+', and the key is the last 10
     * characters. Example: "+1 (555) 123-4567" becomes "+15551234567", then "5551234567". A
     * shorter number is kept whole.
     */
    private fun cacheByNumber(number: String?, contact: Contact) {
        if (number.isNullOrBlank()) return

        Contacts.getInstance().cachedDeviceNumberContacts
            .put(PhoneNumberUtils.normalizeNumber(number).toString().takeLast(10), contact)
    }

    /**
     * Returns false for the fax, pager, ISDN, radio, telex, TTY, assistant and MMS types. Every
     * other type, including TYPE_CUSTOM (0) and TYPE_OTHER, is usable.
     */
    private fun isUsablePhoneType(type: Int): Boolean {
        return when (type) {
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME,
            ContactsContract.CommonDataKinds.Phone.TYPE_PAGER,

            ContactsContract.CommonDataKinds.Phone.TYPE_ISDN,
            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX,
            ContactsContract.CommonDataKinds.Phone.TYPE_RADIO,
            ContactsContract.CommonDataKinds.Phone.TYPE_TELEX,
            ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD,

            ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER,
            ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT,
            ContactsContract.CommonDataKinds.Phone.TYPE_MMS -> false

            else -> true
        }
    }

    private fun readContacts(activity: Activity, fromCache: Boolean): List<Contact> {
        // Keeps contacts with a non-empty display name and at least one phone number. The
        // visible-group test admits rows whose flag is 0 or 1.
        val selection = "((${ContactsContract.Contacts.DISPLAY_NAME} NOTNULL) AND (" +
            "${ContactsContract.Contacts.DISPLAY_NAME} != '' ) " +
            " AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0 )" +
            " AND (" + ContactsContract.Contacts.IN_VISIBLE_GROUP + " > -1 ) " +
            ")"

        val list: MutableList<Contact> = ArrayList()

        try {
            val contentResolver = activity.contentResolver

            // A null projection returns every column, and rows are sorted by display name.
            val cursor = contentResolver.query(
                contactsUri,
                null,
                selection, null,
                "${ContactsContract.Contacts.DISPLAY_NAME} COLLATE LOCALIZED ASC"
            )

            if (cursor != null) {
                // The eviction happens only after the query returns a cursor. With `fromCache`
                // true, entries from earlier runs stay and new ones are added on top.
                if (!fromCache) {
                    Contacts.getInstance().cachedDeviceNumberContacts.evictAll()
                }
                if (cursor.moveToFirst()) {
                    val nameDX = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                    // `Data._ID` and `Data.PHOTO_URI` resolve to the same column names as the
                    // Contacts table, so these read the contact's own id and photo.
                    val idDX = cursor.getColumnIndex(ContactsContract.Data._ID)
                    val pictureDX = cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI)
                    do {
                        val name =
                            if (cursor.isNull(nameDX)) {
                                null
                            } else {
                                cursor.getString(nameDX)
                            }
                                ?: ""
                        val nativeContactId =
                            if (cursor.isNull(idDX)) {
                                null
                            } else {
                                cursor.getString(idDX)
                            }
                                ?: ""
                        val photoUri =
                            if (cursor.isNull(pictureDX)) {
                                null
                            } else {
                                cursor.getString(pictureDX)
                            }
                                ?: ""
                        var contact: Contact? = null

                        // Reuse requires a non-empty id cache that holds this id. Any miss falls
                        // through to `buildContact`.
                        if (fromCache &&
                            Contacts.getInstance().deviceIdsContactsCache != null &&
                            Contacts.getInstance().deviceIdsContactsCache.size() > 0 &&
                            Contacts.getInstance().getDeviceIdsContactFromCache(nativeContactId) != null
                        ) {
                            contact = Contacts.getInstance().getDeviceIdsContactFromCache(nativeContactId)
                        }

                        if (contact == null) {
                            contact =
                                buildContact(contentResolver, nativeContactId, name, photoUri)
                        }

                        // Each contact row yields exactly one list entry, and its numbers are
                        // indexed even when the Contact came from the cache.
                        list.add(contact)
                        cachePhoneNumbers(contact)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            } else {
                Log.d(LOG_TAG, "Cursor is NULL")
            }
        } catch (e: Exception) {
            // Any failure is logged and the contacts gathered so far are returned, so callers see
            // a partial or empty list rather than an exception.
            Log.e(LOG_TAG, "Cannot read device contacts", e)
        }

        return list
    }

    /**
     * Must be called from a coroutine. The provider queries run on `Dispatchers.IO`, and the
     * result is the list built by `readContacts`.
     */
    suspend fun execute(): List<Contact> {
        return withContext(Dispatchers.IO) {
            readContacts(activity, fromCache)
        }
    }
}
