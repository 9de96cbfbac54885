/*
 * Removes the private phone-context parameter from call and journal party numbers, and wraps
 * Kotlin's last-delimiter substring functions.
 */
package com.fennora.osmo.util

import net.norrilio.webclient.protobuf.callcontrol.Call
import net.norrilio.webclient.protobuf.journal.JournalEntry

private const val phoneContextSuffix = ";phone-context=private"

// Strips the private phone-context suffix from numbers
private fun stripPhoneContext(str: String?) = str?.substringBefore(phoneContextSuffix)

val Call.callClearedIntDevB: String?
    get() = stripPhoneContext(this.intDevB)

val damnItUCChangeThisString: String
    get() = phoneContextSuffix

fun getJournalClearedIntDevB(entry: JournalEntry): String? = stripPhoneContext(entry.intDevB)

fun getJournalClearedNormalizedNumber(partyInfo: JournalEntry.PartyInfo): String? =
    stripPhoneContext(partyInfo.normalizedNumber)


fun String.getStringAfterLast(delimiter: String):String {
    return substringAfterLast(delimiter)
}

fun String.getStringBeforeLast(delimiter: String):String {
    return substringBeforeLast(delimiter)
}
