/*
 * Fills a RecyclerView with the detail rows of one call history entry, read as a mixed list from
 * the view model's details value. Each list element decides its own row kind: a JournalEntry
 * becomes a call log row, a PartyInfo becomes a conference participant row, a Pair carries its
 * type code in first and its payload in second, and anything else becomes a divider.
 * onCreateViewHolder inflates the layout picked by inflateItemView and wraps it in the matching
 * holder. onBindViewHolder then passes the element, the view model and the listener to that
 * holder's bindData, which casts the element itself. Taps on phone and new-contact rows go back
 * out through OnClickListener.
 */
package com.fennora.osmo.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.util.getJournalClearedIntDevB
import com.fennora.osmo.viewmodels.CallHistoryViewModel
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.GlideApp
import de.hdodenhof.circleimageview.CircleImageView
import net.norrilio.webclient.protobuf.contact.Contact
import net.norrilio.webclient.protobuf.journal.JournalEntry

/**
 * viewModel may be null: the list is then null, no rows are shown, and any holder that is bound
 * gets a null view model, so its viewModel?. calls give null text.
 */
class CallHistoryDetailsAdapter(private var viewModel: CallHistoryViewModel?, val listener: CallHistoryDetailsAdapter.OnClickListener) :
    RecyclerView.Adapter<CallHistoryDetailsAdapter.ViewHolderBase>() {
    /**
     * The codes are not in order. A Pair's first is returned unchanged as the view type, so
     * whatever builds the details list must use these constants for the right layout and holder to
     * be chosen.
     */
    companion object {
        const val TYPE_DIVIDER = 0
        const val TYPE_CONTACT = 1

        const val TYPE_PHONE_CALL = 2
        const val TYPE_CALL_LOG = 6
        const val TYPE_CONFERENCE_LOG = 7
        const val TYPE_CONFERENCE_PARTICIPANT = 9

        /**
         * Shares the header layout with TYPE_DATE but binds through a different holder, which
         * fills the header with a participant count instead of a day.
         */
        const val TYPE_CONFERENCE_PARTICIPANT_COUNT = 8

        const val TYPE_NEW_CONTACT = 3
        const val TYPE_ADD_TO_CONTACT = 4
        const val TYPE_DATE = 5
    }

    /* Internal */
    private var items: ArrayList<Any>? = null

    init {
        // Reads the LiveData's current value only once; a later new value reaches the adapter only
        // through updateViewModel.
        items = viewModel?.details?.value
        setHasStableIds(false)
    }

    /**
     * Maps a view type to a layout, and any unknown code falls through to the divider layout. For
     * example, 8 and 5 both inflate the header layout, and 3 and 4 both inflate the action layout.
     */
    private fun inflateItemView(parent: ViewGroup, viewType: Int): View {
        val itemLayoutResource = when (viewType) {
            TYPE_CONTACT -> {
                R.layout.call_history_details_contact_item
            }

            TYPE_PHONE_CALL -> {
                R.layout.call_history_details_call_item
            }

            TYPE_CALL_LOG -> {
                R.layout.call_history_details_call_log_item
            }

            TYPE_CONFERENCE_LOG -> {
                R.layout.call_history_details_conference_log_item
            }

            TYPE_CONFERENCE_PARTICIPANT -> {
                R.layout.call_history_details_conference_participant_item
            }

            TYPE_CONFERENCE_PARTICIPANT_COUNT -> {
                R.layout.call_history_details_header_item
            }

            TYPE_NEW_CONTACT, TYPE_ADD_TO_CONTACT -> {
                R.layout.call_history_details_action_item
            }

            TYPE_DATE -> {
                R.layout.call_history_details_header_item
            }

            else -> {
                // TYPE_DIVIDER
                R.layout.divider
            }
        }

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params resolve.
        return LayoutInflater.from(parent.context).inflate(itemLayoutResource, parent, false)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so the bind path is not reached in that state.
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return items?.let {
            // The element's runtime class picks the type. For example, Pair(TYPE_DATE, entry)
            // yields 5 and a bare PartyInfo yields 9. A Pair's first must be an Int, or the cast
            // throws ClassCastException.
            when (it[position]) {
                /* JournalEntry */
                is JournalEntry -> {
                    TYPE_CALL_LOG
                }

                /* PartyInfo */
                is JournalEntry.PartyInfo -> {
                    TYPE_CONFERENCE_PARTICIPANT
                }

                /* Pair(type, data) */
                is Pair<*, *> -> {
                    (it[position] as Pair<*, *>).first as Int
                }

                else -> {
                    /* TYPE_DIVIDER */
                    0
                }
            }
        } ?: 0
    }

    /**
     * Used as-is for divider rows, where bindData does nothing. rootView is looked up by a fixed
     * id, so it is null in layouts without that id, and every click setup goes through rootView?.
     * for that reason.
     */
    open class ViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {
        protected var rootView: View? = view.findViewById(R.id.call_history_details_item)
        open fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: OnClickListener?) {
        }
    }

    /**
     * Replaces both the view model and the list reference, then redraws every row, because no
     * item-level change information is kept.
     */
    fun updateViewModel(viewModel: CallHistoryViewModel?) {
        this.viewModel = viewModel
        items = viewModel?.details?.value

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolderBase, position: Int) {
        val item = items?.let {
            it[position]
        } ?: ""

        // The holder class was chosen from the same element's view type, so each holder's cast to
        // Pair, JournalEntry or PartyInfo matches the payload.
        holder.bindData(item, viewModel, listener)
    }

    /**
     * Both action types share ViewHolderText, which reads the Pair's first to tell them apart. Any
     * unmatched code gets the plain base holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        val itemView = inflateItemView(parent, viewType)

        return when (viewType) {
            TYPE_CONTACT -> {
                ViewHolderContact(itemView)
            }

            TYPE_PHONE_CALL -> {
                ViewHolderPhone(itemView)
            }

            TYPE_NEW_CONTACT -> {
                ViewHolderText(itemView)
            }

            TYPE_ADD_TO_CONTACT -> {
                ViewHolderText(itemView)
            }

            TYPE_CALL_LOG -> {
                ViewHolderCallLog(itemView)
            }

            TYPE_CONFERENCE_LOG -> {
                ViewHolderConferenceLog(itemView)
            }

            TYPE_CONFERENCE_PARTICIPANT_COUNT -> {
                ViewHolderConferenceParticipantCount(itemView)
            }

            TYPE_CONFERENCE_PARTICIPANT -> {
                ViewHolderConferenceParticipant(itemView)
            }

            TYPE_DATE -> {
                ViewHolderDate(itemView)
            }

            else -> {
                /* TYPE_DIVIDER */
                ViewHolderBase(itemView)
            }
        }
    }

    /** Handles Call History Details
     * Contact Details */
    class ViewHolderContact(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        private var avatar = view.findViewById<CircleImageView>(R.id.avatar)
        var displayName = view.findViewById<TextView>(R.id.displayName)
        var presence = view.findViewById<ImageView>(R.id.presence)
        private var generalStatus = view.findViewById<TextView>(R.id.generalStatus)

        /**
         * Expects a Pair whose second is a JournalEntry. The avatar and presence icon are both set
         * by the view model in one call.
         */
        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: OnClickListener?) {
            /* Pair<type, data> */
            val data = (item as Pair<*, *>).second as JournalEntry

            displayName.text = viewModel?.getNameForDisplay(data)

            /* Avatar */
            viewModel?.setAvatarAndPresence(data, avatar, presence)

            /* Status */
            val contact = Contacts.getInstance().getUCContactFromCache(viewModel?.getContactId(data))

            // The status comes from the cached contact found by the entry's contact id. If the
            // view model or the cache lookup gives nothing, the status ends up null.
            val status = viewModel?.getContactStatus(contact)

            // The status line is hidden when the value is null or empty, so the row keeps no blank
            // gap.
            if (status.isNullOrEmpty())
                generalStatus.visibility = View.GONE
            else {
                generalStatus.text = status
                generalStatus.visibility = View.VISIBLE
            }
        }
    }

    /** Handles Call History Details
     * Call Item */
    class ViewHolderPhone(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        private var phoneType = view.findViewById<TextView>(R.id.phoneType)
        var phoneNumber = view.findViewById<TextView>(R.id.phoneNumber)

        /**
         * A null number is passed on as an empty string, so listeners always receive a non-null
         * phoneNumber.
         */
        private fun onCallClick(listener: OnClickListener?, phoneNumber: String?, contactId: String?, view: View) {
            listener?.onActionCall(phoneNumber ?: "", contactId)
        }

        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: CallHistoryDetailsAdapter.OnClickListener?) {
            /* Pair<type, data> */
            val data = (item as Pair<*, *>).second as JournalEntry

            // The same value is displayed and later passed on a tap, so the number dialed matches
            // the number shown.
            val phoneNumberValue = getJournalClearedIntDevB(data)

            /* PhoneType */
            val phoneTypeValue = viewModel?.getContactPhoneType(data)

            val contactId = viewModel?.getContactId(data)

            phoneNumber.text = phoneNumberValue

            // The phone type label is hidden when the view model gives no label.
            if (phoneTypeValue.isNullOrEmpty()) {
                phoneType.visibility = View.GONE
            } else {
                phoneType.visibility = View.VISIBLE
                phoneType.text = phoneTypeValue
            }

            // The listener is replaced on each bind, so a recycled row calls with the number and
            // contact id of its current entry.
            rootView?.setOnClickListener {
                onCallClick(listener, phoneNumberValue, contactId, it)
            }
        }
    }

    /** Handles Call History Details
     * Action Text */
    class ViewHolderText(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        var text = view.findViewById<TextView>(R.id.action_text)
        private fun onNewContactClick(listener: OnClickListener?, contact: Contact, view: View) {
            listener?.onActionNewContact(contact)
        }

        /**
         * Expects a Pair whose second is a Contact.
         */
        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: CallHistoryDetailsAdapter.OnClickListener?) {
            /* Pair<type, data> */
            val data = (item as Pair<*, *>).second as Contact

            // Only TYPE_NEW_CONTACT shows text and sets a click handler. A TYPE_ADD_TO_CONTACT row
            // is bound with its text hidden and no handler set here.
            if (item.first == TYPE_NEW_CONTACT) {
                text.setText(R.string.create_new_contact)

                rootView?.setOnClickListener {
                    onNewContactClick(listener, data, it)
                }
                text.visibility = View.VISIBLE
            } else {
                text.visibility = View.GONE
            }
        }
    }

    /** Handles Call History Details
     * Date Header Item */
    class ViewHolderDate(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        val date = view.findViewById<TextView>(R.id.headerText)

        /**
         * Fills the header with the day of the JournalEntry carried in the Pair's second.
         */
        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: CallHistoryDetailsAdapter.OnClickListener?) {
            /* Pair<type, data> */
            date.text = viewModel?.getDay((item as Pair<*, *>).second as JournalEntry)
        }
    }

    /** Handles Call History Details
     * Call Log Item */
    class ViewHolderCallLog(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        var direction = view.findViewById<TextView>(R.id.direction)
        var time = view.findViewById<TextView>(R.id.time)
        var duration = view.findViewById<TextView>(R.id.duration)
        var voiceMail = view.findViewById<ImageView>(R.id.voicemail_icon_callhistory_details)

        /**
         * Receives a bare JournalEntry rather than a Pair, matching the first branch of
         * getItemViewType.
         */
        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: CallHistoryDetailsAdapter.OnClickListener?) {
            /* JournalEntry */
            val data = item as JournalEntry

            direction.text = viewModel?.getDirection(data)
            duration.text = viewModel?.getDuration(data)
            // An empty duration hides its view, so the row shows only direction and time.
            if (duration.text.isNullOrEmpty()) {
                duration.visibility = View.GONE
            } else {
                duration.visibility = View.VISIBLE
            }
            time.text = viewModel?.getTime(data)

            val isVoiceMail = viewModel?.isVoiceMail(data)
            // Both null (no view model) and false hide the voicemail icon; each bind sets the
            // visibility, so a recycled row never keeps an old icon.
            if (isVoiceMail == true) {
                voiceMail.visibility = View.VISIBLE
            } else if (isVoiceMail == null || isVoiceMail == false) {
                voiceMail.visibility = View.GONE
            }
        }
    }

    /** Handles Call History Details
     * Conference Log Item */
    class ViewHolderConferenceLog(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        var time = view.findViewById<TextView>(R.id.time)
        var duration = view.findViewById<TextView>(R.id.duration)

        /**
         * Unlike the call log row, this row leaves the duration visible even when its text is
         * empty.
         */
        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: CallHistoryDetailsAdapter.OnClickListener?) {
            /* Pair<type, data> */
            item as Pair<*, *>
            val data = item.second as JournalEntry

            time.text = viewModel?.getTime(data)
            duration.text = viewModel?.getDuration(data)
        }
    }

    /** Handles Call History Details
     * Conference Participants Count */
    class ViewHolderConferenceParticipantCount(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        val header = view.findViewById<TextView>(R.id.headerText)

        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: CallHistoryDetailsAdapter.OnClickListener?) {
            /* Pair<type, data> */
            val data = (item as Pair<*, *>).second as JournalEntry

            // The header text is whatever count string the view model builds from the entry.
            header.text = viewModel?.getConferenceParticipantsCount(data)
        }
    }

    /** Handles Call History Details
     * Conference Participant Item */
    class ViewHolderConferenceParticipant(view: View) : CallHistoryDetailsAdapter.ViewHolderBase(view) {
        private var avatar = view.findViewById<CircleImageView>(R.id.avatar)
        var displayName = view.findViewById<TextView>(R.id.displayName)
        var presence = view.findViewById<ImageView>(R.id.presence)

        /**
         * Receives a bare PartyInfo, and the name and contact id are both resolved from it.
         */
        override fun bindData(item: Any, viewModel: CallHistoryViewModel?, listener: CallHistoryDetailsAdapter.OnClickListener?) {
            /* PartyInfo */
            val partyInfo = item as JournalEntry.PartyInfo

            displayName.text = viewModel?.getName(partyInfo)

            /* Avatar */
            val contactId = viewModel?.getContactId(partyInfo)

            // Glide shows the single-avatar drawable while loading, when the URL is null and when
            // loading fails, and crops the loaded image to a circle.
            GlideApp.with(avatar.context)
                    .load(Contacts.getContactsImgServerUrl(avatar.context, contactId))
                    .placeholder(R.drawable.ic_avatar_single)
                    .fallback(R.drawable.ic_avatar_single)
                    .error(R.drawable.ic_avatar_single)
                    .circleCrop()
                    .into(avatar)

            /* Presence */
            val contact = Contacts.getInstance().getUCContactFromCache(contactId)
            val presenceImage = viewModel?.getPresenceImage(contact)

            // The view model signals "no presence" with null or -1, and both hide the icon instead
            // of setting an invalid resource.
            if (presenceImage == null || presenceImage == -1) {
                presence.visibility = View.GONE
            } else {
                presence.setImageResource(presenceImage)
                presence.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Implemented by the screen hosting the list. The phone rows call onActionCall and the
     * new-contact row calls onActionNewContact.
     */
    interface OnClickListener {
        fun onActionCall(phoneNumber: String, contactId: String?)
        fun onActionNewContact(contact: Contact)
    }
}
