/*
 * Builds a participant's dropdown menu: Chat and Email entries that depend on the loaded contact
 * and the address, and a Remove entry gated by a visibility flag. Each entry runs its own action
 * class, which closes the menu through menuExpanded after its work.
 */
package com.torrovo.osmo.conference_participants_list

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fennora.osmo.restservice.RestConstants
import net.norrilio.webclient.protobuf.contact.Contact

class ParticipantMenu(
    private val imAddress: String,
    private val contactState: MutableState<Contact>,
    private val context: Context,
    private val menuExpanded: MutableState<Boolean>,
    private val dropParticipantVisible: MutableState<Boolean>,
    private val index: Int,
    private val fragment: ConferenceParticipantsListFragment,
) {
    /**
     * As a ColumnScope extension it must be called from a column-scoped block, such as a
     * DropdownMenu's content.
     */
    @Composable
    fun ColumnScope.DropdownContent() {
        // Guests and plain conference users have no contact entry to chat with or mail to
        if (!imAddress.contains("#_CONF_#guestwebrtc") &&
            !imAddress.contains("#_CONF_#user")
        ) {
            // A contact equal to an empty Contact() counts as not loaded, since the click action
            // falls back to Contact(); Chat also needs IM enabled and an IM address.
            if (contactState.value != Contact() && RestConstants.isIMEnabled(context) && contactState.value.imaddress != null
            ) {
                // This action is created again on each recomposition and reads the contact only
                // when clicked.
                DropdownMenuItem(
                    text = { Text("Chat") },
                    onClick = StartChatAction(
                        fragment, context, contactState, menuExpanded
                    ), modifier = Modifier.padding(4.dp)
                )
                Divider(
                    Modifier
                        .fillMaxWidth()
                        .width(1.dp)
                        .padding(4.dp), color = Color.Gray
                )
            }
            // Email needs only a loaded contact with a work email, independent of the IM setting.
            if (contactState.value != Contact() && contactState.value.workEmail != null
            ) {
                DropdownMenuItem(
                    text = { Text("Email") },
                    onClick = SendEmailAction(
                        fragment, context, contactState, menuExpanded
                    ), modifier = Modifier.padding(4.dp)
                )
                Divider(
                    Modifier
                        .fillMaxWidth()
                        .width(1.dp)
                        .padding(4.dp), color = Color.Gray
                )
            }
        }
        // Remove sits outside the address filter, so guests and conference users can be removed
        // too; its action is remembered per address and menu state.
        if (dropParticipantVisible.value) {
            DropdownMenuItem(
                text = { Text("Remove") },
                onClick = remember(imAddress, menuExpanded) { DropParticipantAction(imAddress, menuExpanded) },
                modifier = Modifier.padding(4.dp)
            )
        }
    }
}
