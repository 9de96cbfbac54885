/*
 * Turns protobuf Contact records into text and resources for display: a name, a list of typed
 * phone entries, a presence icon, a one-line status and a phone number to show. getStatus picks
 * its text by a fixed priority, calling getDisplayPhone (which cleans numbers through
 * clearNumberTrash), formatOrganization and getPresenceText. choosePhone and getDisplayPhone both
 * prefer the normalized form of a number over the raw one. getDisplayName writes the name it
 * builds back into the contact, so later calls return that stored value.
 */
package com.torrovo.osmo.util

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.torrovo.osmo.R
import java.util.ArrayList
import net.norrilio.webclient.protobuf.contact.Contact
import net.norrilio.webclient.protobuf.contact.PhoneProperty
import net.norrilio.webclient.protobuf.contact.PresenceState

object UcContactUtil {

    /**
     * Gives "department, company" when both are set, otherwise whichever one is set, otherwise "".
     * For example, company "North" and department "Sales" give "Sales, North".
     */
    private fun formatOrganization(contact: Contact): String {
        val company: String? = contact.company
        val dept: String? = contact.department
        var organization: String = if (!TextUtils.isEmpty(company)) company!! else ""
        if (!TextUtils.isEmpty(dept)) {
            organization = if (!TextUtils.isEmpty(company)) {
                "$dept, $organization"
            } else {
                dept!!
            }
        }
        return organization
    }

    private fun addPhoneProperty(
        phones: ArrayList<PhoneProperty>,
        value: String,
        type: String
    ) {
        // Empty numbers are skipped, so the list holds only numbers that exist and can have fewer
        // than four entries.
        if (value.isNotEmpty()) {
            val phone = PhoneProperty()
            phone.type = type
            phone.value = value
            phones.add(phone)
        }
    }

    /**
     * Strips a "phone-context" suffix: keeps the part before the first ';' if it is a plain
     * number, otherwise the part after the last ';'.
     */
    @JvmStatic
    fun clearNumberTrash(str: String): String {
        var number = str
        // If the text has no ';', both halves equal the whole string, so it comes back unchanged.
        if (str.contains("phone-context")) {
            val leftNumber = number.substringBefore(";")
            val rightNumber = number.substringAfterLast(";")
            // Needs at least two digits with a non-zero first digit. So "+4930123" passes, while
            // "0301" fails and the part after the last ';' is taken instead.
            val testNumber = "^\\+?[1-9]\\d+$"
            number = if (leftNumber.matches(testNumber.toRegex(RegexOption.IGNORE_CASE))) {
                leftNumber
            } else {
                rightNumber
            }
        }
        return number
    }

    @JvmStatic
    fun getDisplayName(contact: Contact?): String {
        if (contact == null) {
            return ""
        }
        // A non-empty displayName is returned as it is. Otherwise first and last name are joined
        // with a space, and either one alone is used unchanged.
        if (!TextUtils.isEmpty(contact.displayName)) {
            return contact.displayName
        }
        var displayName = ""
        if (!TextUtils.isEmpty(contact.firstName)) {
            displayName = contact.firstName
        }
        if (!TextUtils.isEmpty(contact.lastName)) {
            displayName = if (displayName.isNotEmpty()) "$displayName ${contact.lastName}"
            else contact.lastName
        }
        // Stores the result on the caller's contact, even when it is "".
        contact.displayName = displayName
        return displayName
    }

    @JvmStatic
    fun getPhonesAndTypes(contact: Contact?): ArrayList<PhoneProperty> {
        val result = ArrayList<PhoneProperty>()
        if (contact == null) return result

        // Entries are added in a fixed order: business, second business, mobile, home. Both
        // business numbers share the "BUSINESS" type, and these type strings are the keys that
        // getDisplayPhoneType turns into labels.
        val businessNumber =
            choosePhone(contact.businessPhone, contact.businessPhoneNormalized)
        val addTypeBusiness = "BUSINESS"
        addPhoneProperty(result, businessNumber, addTypeBusiness)
        val businessNumber2 =
            choosePhone(contact.businessPhone2, contact.businessPhone2Normalized)
        addPhoneProperty(result, businessNumber2, addTypeBusiness)
        val mobileNumber =
            choosePhone(contact.mobilePhone, contact.mobilePhoneNormalized)
        val addTypeMobile = "MOBILE"
        addPhoneProperty(result, mobileNumber, addTypeMobile)
        val homeNumber = choosePhone(contact.homePhone, contact.homePhoneNormalized)
        val addTypeHome = "PRIVATE"
        addPhoneProperty(result, homeNumber, addTypeHome)
        return result
    }

    @JvmStatic
    fun getResourceForPresence(state: PresenceState?): Int {
        // -1 means no icon. It is returned when the presence, its userPresence or its state is
        // missing, and for unknown states.
        if (state?.userPresence == null || state.userPresence.state == null)
            return -1

        return when (state.userPresence.state) {
            "AVAILABLE" -> R.drawable.ic_presence_available
            "DND" -> R.drawable.ic_presence_donotdisturb
            "BUSY",
            "IN_A_CALL",
            "IN_MEETING" -> R.drawable.ic_presence_busy
            "BE_RIGHT_BACK",
            "AWAY",
            "UNAVAILABLE" -> R.drawable.ic_presence_away
            "OFFLINE" -> R.drawable.ic_presence_offline

            else -> -1
        }
    }

    @JvmStatic
    @SuppressLint("WrongConstant")
    fun getStatus(context: Context, contact: Contact?): String {
        if (contact == null) return ""
        var status = ""
        // Reads combinedPresence, whereas getResourceForPresence reads userPresence.
        val state: String = if (contact.presenceState?.combinedPresence != null) {
            contact.presenceState.combinedPresence.state
        } else {
            ""
        }

        // Priority: the in-a-call text first, then the state message, then the organization if a
        // work or video phone exists, then the comment, then the fallback below. This check
        // ignores case, but getPresenceText matches exactly.
        if (state.isNotEmpty() && state.equals("IN_A_CALL", true))
            status = getPresenceText(context, "IN_A_CALL")
        else if (contact.presenceState != null && !TextUtils.isEmpty(contact.presenceState.stateMessage))
            status = contact.presenceState.stateMessage
        else if  (
            getDisplayPhone(contact, false).isNotEmpty()
            && (!TextUtils.isEmpty(contact.company) || !TextUtils.isEmpty(contact.department))
        )
            status = formatOrganization(contact)
        else if (!TextUtils.isEmpty(contact.comment))
            status = contact.comment
        else if (
            (TextUtils.isEmpty(contact.firstName) && TextUtils.isEmpty(contact.lastName))
            || (TextUtils.isEmpty(contact.company) && TextUtils.isEmpty(contact.department))
            || getDisplayPhone(contact, true).isNotEmpty()
        ) {
            // A phone number, now including mobile and home, wins over the localized presence
            // text. If there is neither, the status is "".
            status = when {
                getDisplayPhone(contact, true).isNotEmpty() ->
                    getDisplayPhone(contact, true)
                state.isNotEmpty() ->
                    getPresenceText(context, state)
                else -> ""
            }
        } else {
            // Reached only when a name and an organization are set and the contact has no phone
            // number at all.
            status = formatOrganization(contact)
        }

        return status
    }

    /**
     * Unknown states map to "", so they produce no status text.
     */
    private fun getPresenceText(context: Context, state: String): String = when(state) {
        "AVAILABLE" ->
            context.getString(R.string.presence_available)
        "DND" ->
            context.getString(R.string.presence_do_not_disturb)
        "BUSY" ->
            context.getString(R.string.presence_busy)
        "IN_A_CALL" ->
            context.getString(R.string.presence_in_a_call)
        "IN_MEETING" ->
            context.getString(R.string.presence_in_meeting)
        "BE_RIGHT_BACK" ->
            context.getString(R.string.presence_be_right_back)
        "AWAY" ->
            context.getString(R.string.presence_away)
        "UNAVAILABLE" ->
            context.getString(R.string.presence_unavailable)
        "OFFLINE" ->
            context.getString(R.string.presence_offline)
        else -> ""
    }

    /**
     * The normalized form wins only if it is non-empty. For example, ("030 123", "+4930123") gives
     * "+4930123", and ("030 123", "") gives "030 123". A null raw phone gives "".
     */
    @JvmStatic
    fun choosePhone(
        phone: String?,
        phoneNormalized: String?
    ): String = if (phoneNormalized?.isNotEmpty() == true) {
        phoneNormalized
    } else {
        phone ?: ""
    }

    /**
     * Checks business numbers first, then mobile and home only when inclNonWork is true, then
     * video. A contact with only a mobile number yields "" for false and that number for true.
     */
    fun getDisplayPhone(contact: Contact, inclNonWork: Boolean): String {
        val number = if (!TextUtils.isEmpty(contact.businessPhoneNormalized)) {
            contact.businessPhoneNormalized
        } else if (!TextUtils.isEmpty(contact.businessPhone)) {
            contact.businessPhone
        } else if (!TextUtils.isEmpty(contact.mobilePhoneNormalized) && inclNonWork) {
            contact.mobilePhoneNormalized
        } else if (!TextUtils.isEmpty(contact.mobilePhone) && inclNonWork) {
            contact.mobilePhone
        } else if (!TextUtils.isEmpty(contact.homePhoneNormalized) && inclNonWork) {
            contact.homePhoneNormalized
        } else if (!TextUtils.isEmpty(contact.homePhone) && inclNonWork) {
            contact.homePhone
        } else if (!TextUtils.isEmpty(contact.videoPhoneNormalized)) {
            contact.videoPhoneNormalized
        } else if (!TextUtils.isEmpty(contact.videoPhone)) {
            contact.videoPhone
        } else {
            ""
        }
        // Every chosen number, including "", passes through clearNumberTrash before it is
        // returned.
        return clearNumberTrash(number)
    }

    /**
     * These keys are the type strings that getPhonesAndTypes writes. A null or unknown type yields
     * "".
     */
    fun getDisplayPhoneType(context: Context, type: String?): String {
        return when (type) {
            "BUSINESS" -> context.getString(R.string.work)
            "MOBILE" -> context.getString(R.string.mobile)
            "PRIVATE" -> context.getString(R.string.type_home)
            else -> ""
        }
    }
}
