/*
 * Draws one row of the conference participant list: an avatar, the display name and, for
 * participants who are conferenced or blocked, a mute button and an options menu. The mutable
 * states for mute, menu expansion, contact and contact details come in through the constructor and
 * are handed on to the actions and the menu built here. A click that changes one of these states
 * therefore changes what this row shows on the next recomposition. The fragment's view model
 * decides whether the row is the local user's own, and that choice affects the name, the mute
 * button and the menu.
 */
package com.torrovo.osmo.conference_participants_list

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovo.osmo.R
import com.torrovo.osmo.login.my2fa.compose.ui.theme.charcoal50
import com.torrovo.osmo.util.GlideImage
import net.norrilio.webclient.protobuf.contact.Contact

class ParticipantItemContent(
    private val avatarUrl: String?,
    private val fragment: ConferenceParticipantsListFragment,
    private val connectionId: String,
    private val displayName: String,
    private val participantState: String?,
    private val isBlocked: Boolean,
    private val isMuted: MutableState<Boolean>,
    private val menuExpanded: MutableState<Boolean>,
    private val participantUri: String,
    private val contact: MutableState<Contact>,
    private val contactDetailsOpen: MutableState<Boolean>,
    private val context: Context,
    private val itemIndex: Int
) {
    @Composable
    fun renderItem() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Avatar
            GlideImage(
                avatarUrl ?: "",
                "Conference participant avatar",
                modifier = Modifier.size(50.dp).clip(CircleShape),
                scale = ContentScale.Crop
            )
            // Name Text
            val finalDisplayName = if (fragment.viewModel.isOwnUser(connectionId)) "${stringResource(R.string.own_participant)} $displayName" else displayName
            // A weight of 2 against the two 0.4 weights of the mute and menu slots gives the name
            // 2/2.8, about 71%, of the width left after the avatar. When the row has no mute or
            // menu slots, the name takes all of that width.
            Text(
                text = finalDisplayName,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp).weight(2F),
                color = Color.White,
                fontSize = 17.sp,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Mute Toggle (if applicable)
            if (participantState == "CONFERENCED" || isBlocked) {
                // The button is enabled for the own user, or for another participant who is muted
                // and not blocked, so another participant who is unmuted or blocked gets a
                // disabled button.
                val muteActionEnabled = fragment.viewModel.isOwnUser(connectionId) || (isMuted.value && !isBlocked)
                val muteAction = MuteToggleAction(fragment, connectionId, isBlocked, isMuted)
                // The action is passed directly as onClick, so MuteToggleAction has to be a
                // no-argument function.
                IconButton(
                    onClick = muteAction,
                    modifier = Modifier.weight(.4f),
                    enabled = muteActionEnabled,
                    content = { ParticipantMuteIcon(isBlocked, isMuted, fragment, connectionId).Content() } // Render icon content
                )

                // Menu Button/Dropdown (if applicable)
                Box(
                    modifier = Modifier.weight(.4f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Guests and phone participants get no menu unless muted
                    val menuVisible = !fragment.viewModel.isOwnUser(connectionId) &&
                            (isMuted.value || (!connectionId.contains("#_CONF_#guestwebrtc") && !connectionId.contains("#_CONF_#user")))
                    // For example, a guest whose connection id has the guestwebrtc marker gets a
                    // menu only while muted, and any other non-own participant gets one whatever
                    // the mute state.
                    if(menuVisible) {
                        // Because remember is keyed on the shared state holders, the same action
                        // object is kept across recompositions until one of those holders is
                        // replaced.
                        val contactClickAction = remember(menuExpanded, participantUri, contact, contactDetailsOpen) {
                            ContactClickAction(participantUri, contact, contactDetailsOpen, menuExpanded)
                        }
                        // The empty content makes this an invisible tap target over the box, and
                        // tapping it runs the contact click action.
                        IconButton(onClick = contactClickAction , content = {})
                        val dismissMenuAction = remember(menuExpanded, contactDetailsOpen) {
                            DismissMenuAction(contactDetailsOpen, menuExpanded)
                        }
                        val dropdownContent = ParticipantMenu(connectionId, contact, context, isMuted, menuExpanded, itemIndex, fragment)
                        val expanded =  ConferenceParticipantsListFragment.getBooleanState(menuExpanded)
                        // A tap outside the menu calls dismissMenuAction, which holds both the
                        // menu state and the contact-details state. The menu items come from
                        // ParticipantMenu, built with the same states and this row's index.
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = dismissMenuAction,
                            modifier = Modifier.background(charcoal50),
                            content = { with(dropdownContent) { DropdownContent() } } // Render menu items
                        ) // End DropdownMenu
                    } // End if (menuVisible)
                } // End Menu Button/Dropdown Box
            } // End if participant is Conferenced or Blocked
        } // End Row for item content
    }
}
