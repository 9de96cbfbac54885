/*
 * Holds the chat screen's fetch status and chat list, and its companion turns messages, chats,
 * timestamps, presence states and attachments into display values: image URLs, drawable ids and
 * formatted strings. Contacts are found through the Contacts singleton by IM address, either a
 * message's sender or a chat's first participant. When nothing matches, image helpers give an
 * empty string and drawable helpers give -1. Both presence helpers pass the contact's presence
 * state to getResourceForPresence, so its mapping decides every presence icon.
 */
package com.fennora.osmo.viewstates

import android.content.Context
import android.text.format.DateUtils
import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.itemdata.DataChatMessage
import com.fennora.osmo.restservice.servlet.Contacts
import com.torrovo.osmo.R
import com.torrovo.osmo.datatypes.ChatAttachmentType
import java.text.SimpleDateFormat
import java.util.Date
import net.norrilio.webclient.protobuf.contact.PresenceState
import net.norrilio.webclient.protobuf.im.ChatAttachment

/**
 * Immutable snapshot; a change means building a new instance, for example with copy.
 */
data class ChatViewState(
    val fetchStatus: FetchStatus,
    val chathistory: List<DataChat>,
    ) {
    companion object {
        /**
         * Sender strings are compared case-sensitively; with no previous message, as for the first
         * item of a list, the result is false, and null is never returned.
         */
        fun isSameSender(chatMessage: DataChatMessage, previousChatMessage: DataChatMessage?): Boolean?{
            if(previousChatMessage != null){
               return chatMessage.sender.equals(previousChatMessage.sender, false)
            }
            return false
        }

        /**
         * A null message or an unknown sender gives an empty string, not null.
         */
        fun setParticipantImage(chatMessage: DataChatMessage?, context: Context): String?{
            if(chatMessage != null) {
                val contact = Contacts.getInstance().getContactByImAddress(chatMessage.sender, null)
                if(contact != null) {
                    return Contacts.getContactsImgUrl(context, contact)
                }
            }
          return ""
        }

        /**
         * Gives -1 when no contact has this IM address or its presence is not recognized.
         */
        fun setResourceForSenderPresence(sender: String?) : Int{
            val contact = Contacts.getInstance().getContactByImAddress(sender, null)
            if(contact != null){
                return getResourceForPresence(contact.presenceState)
            }
            return -1
        }

        /**
         * Only the first value of the participants map, in its iteration order, decides the icon;
         * a chat with no participants gives -1.
         */
        fun setResourceForPresence(chat: DataChat) : Int {
            if(chat.participants.values.toTypedArray().isNotEmpty()) {
                val participant = chat.participants.values.toTypedArray()[0]
                val contact = Contacts.getInstance().getContactByImAddress(participant.imAddress, null)
                if(contact != null){
                    return getResourceForPresence(contact.presenceState)
                }
            }
            return -1
        }

        /**
         * Picks the participant the same way as setResourceForPresence but returns the contact's
         * image URL, or an empty string when there is no participant or contact.
         */
        fun setImage(chat: DataChat, context: Context) : String? {
            if(chat.participants.values.toTypedArray().isNotEmpty()) {
                val participant = chat.participants.values.toTypedArray()[0]
                val contact = Contacts.getInstance().getContactByImAddress(participant.imAddress, null)
                if(contact != null){
                    return Contacts.getContactsImgUrl(context, contact)
                }
            }
            return ""
        }

        /**
         * Formats in 24-hour style in the default time zone, so 13:05 local time prints 13:05, not
         * 1:05.
         */
        fun getTime(timestamp: Long):String{
            val date= Date(timestamp)
            return SimpleDateFormat("HH:mm").format(date)
        }
        /**
         * Labels a timestamp as today, yesterday, or day/month.
         */
        fun getDay(timestamp: Long, context: Context):String?{
            val date = Date(timestamp)
            if(DateUtils.isToday(timestamp)){
                return context.getString(R.string.Today).toString()
            }

            // Adding one day moves a timestamp from yesterday into today, so yesterday at 15:00
            // plus 24 hours passes this check.
            if(DateUtils.isToday(timestamp+DateUtils.DAY_IN_MILLIS)){
                return context.getString(R.string.Yesterday).toString()
            }
            // Older dates show no year, so 7 March prints 07/03 in every year.
            return SimpleDateFormat("dd/MM").format(date)
        }

        // Returns -1 when no presence icon applies
        fun getResourceForPresence(state: PresenceState?): Int{
            // A null state, user presence or state string skips every check and falls through to
            // -1.
            if(state != null && state.userPresence != null && state.userPresence.state != null) {
                val presence = state.userPresence.state
                // Matching ignores case, and several states share one icon, for example IN_A_CALL
                // and IN_MEETING both show as busy.
                if(presence.equals("AVAILABLE", true)){
                   return R.drawable.ic_presence_available
                }
                if(presence.equals("BUSY", true) || presence.equals("IN_A_CALL", true) || presence.equals("IN_MEETING", true) ){
                    return R.drawable.ic_presence_busy
                }
                if(presence.equals("BE_RIGHT_BACK", true) || presence.equals("AWAY", true) || presence.equals("UNAVAILABLE", true)){
                    return R.drawable.ic_presence_away
                }
                if(presence.equals("OFFLINE", true)){
                    return R.drawable.ic_presence_offline
                }
                if(presence.equals("DND", true)){
                    return R.drawable.ic_presence_donotdisturb
                }
            }
            return -1
        }

            /**
             * Content types are tested in a fixed order and the first match wins; unmatched types
             * get the generic file icon, never -1.
             */
            fun getResourceForChatAttachment(attachment: ChatAttachment): Int {
                val contentType = attachment.contentType
                if (ChatAttachmentType.isAUDIOContentType(contentType)) {
                    return R.drawable.ic_file_audio
                }
                if (ChatAttachmentType.isCSVContentType(contentType)) {
                    return R.drawable.ic_file_csv
                }
                if (ChatAttachmentType.isDOCContentType(contentType)) {
                    return R.drawable.ic_file_doc
                }
                if (ChatAttachmentType.isHTMLContentType(contentType)) {
                    return R.drawable.ic_file_html
                }
                if (ChatAttachmentType.isJPGContentType(contentType)) {
                    return R.drawable.ic_file_jpg
                }
                if (ChatAttachmentType.isLOGContentType(contentType)) {
                    return R.drawable.ic_file_log
                }
                if (ChatAttachmentType.isPDFContentType(contentType)) {
                    return R.drawable.ic_file_pdf
                }
                if (ChatAttachmentType.isPNGContentType(contentType)) {
                    return R.drawable.ic_file_png
                }
                if (ChatAttachmentType.isPPTContentType(contentType)) {
                    return R.drawable.ic_file_ppt
                }
                if (ChatAttachmentType.isVIDEOContentType(contentType)) {
                    return R.drawable.ic_file_video
                }
                if (ChatAttachmentType.isXLSContentType(contentType)) {
                    return R.drawable.ic_file_xls
                }
                if (ChatAttachmentType.isZIPContentType(contentType)) {
                    return R.drawable.ic_file_zip
                }
                // XML files reuse the HTML icon.
                if (ChatAttachmentType.isXMLContentType(contentType)) {
                    return R.drawable.ic_file_html
                }
                return R.drawable.ic_file_generic
            }

    }

}
