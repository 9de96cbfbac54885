/*
 * Builds the ordered list of navigation choices a user can move to, pairing each fixed string id
 * with a localized label and a drawable.
 */
package com.fennora.osmo.ui.items

import android.content.Context
import androidx.annotation.DrawableRes
import com.torrovo.osmo.R

class MoveItem(
    val id: String,
    val text: String,
    @DrawableRes val image: Int
) {

    companion object {

        /**
         * The order is fixed: call history, then devices only when includeDevices is true, then
         * contacts and dial pad, so the list always has three or four entries.
         */
        fun arrayOfOptions(context: Context, includeDevices: Boolean): ArrayList<MoveItem> {

            val moveOptions = arrayListOf<MoveItem>()
            // text is reused for every label and is reassigned just before each entry is built.
            var text = context.getString(R.string.CallHistory)
            moveOptions.add(MoveItem(
                id = CALL_HISTORY,
                text = text,
                image =  R.drawable.ic_general_callhistory))

            if (includeDevices) {
                text = context.getString(R.string.Devices)
                moveOptions.add(MoveItem(
                    id = DEVICES,
                    text = text,
                    image =  R.drawable.ic_general_devices))
            }

            text = context.getString(R.string.Contacts)
            moveOptions.add(MoveItem(
                id = CONTACTS,
                text = text,
                image =  R.drawable.ic_general_contacts))

            text = context.getString(R.string.Dialpad)
            moveOptions.add(MoveItem(
                id = DIALPAD,
                text = text,
                image =  R.drawable.ic_general_dial))

            return moveOptions

        }

        /**
         * These ids are what each MoveItem carries in id, separate from the visible label text.
         */
        const val CALL_HISTORY = "call-history"
        const val DEVICES = "devices"
        const val CONTACTS = "contacts"
        const val DIALPAD = "dial-pad"
    }

}
