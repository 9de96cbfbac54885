/*
 * Shows the participants of a live conference in a full-height, non-draggable bottom sheet built
 * with Compose. onCreateView asks the shared view model for the live conference and hosts
 * ConferenceParticipantsListScreen. That screen collects confDataFlow into local state and reruns
 * viewModel.filterParticipants whenever the participants or the filter state change. It then draws
 * one ConferenceParticipantItem per participant, and FiltersDropDownMenu reports the chosen filter
 * index back to the view model. Tapping a row that has a number looks the number up in the
 * contacts cache and opens ParticipantMenu on a hit. Dismissing the sheet resets the filter to
 * Active.
 */
package com.torrovo.osmo.conference_participants_list

import android.content.DialogInterface
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GroupOff
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fennora.osmo.restservice.itemdata.DataParticipant
import com.fennora.osmo.restservice.servlet.Contacts
import com.torrovo.osmo.R
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoColor
import net.norrilio.webclient.protobuf.contact.Contact

/**
 * The bottom sheet dialog whose Compose content reads all of its participant and filter data from
 * viewModel.
 */
class ConferenceParticipantsListFragment : BottomSheetDialogFragment() {

    /**
     * Created through activityViewModelBuilder with a new ConferenceParticipantsListViewModel as
     * its factory; the conference request, the filter choice and the reset in onDismiss all go
     * through this one instance.
     */
    internal val viewModel: ConferenceParticipantsListViewModel by activityViewModelBuilder {
        ConferenceParticipantsListViewModel()
    }

    /**
     * Draws one participant row. participantType is PHONE or null, connectionState is compared
     * with INACTIVE and MUTED, and isUserModerator is the state shared by every row of the screen.
     */
    @Composable
    fun ConferenceParticipantItem(
        participantType: String?,
        contactName: String,
        phoneNumber: String?,
        isModerator: Boolean,
        connectionId: String,
        connectionState: String,
        isUserModerator: MutableState<Boolean>
    ) {
        val context = LocalContext.current
        // menuExpanded uses rememberSaveable, so an open moderator menu survives recreation; the
        // contact lookup states use plain remember and start over.
        var menuExpanded by rememberSaveable { mutableStateOf(false) }
        val contact = remember { mutableStateOf(Contact()) }
        val contactRequested = remember { mutableStateOf(false) }
        // The found contact's menu (ParticipantMenu: chat, email).
        val contactMenu = remember { mutableStateOf(false) }

        // A tap sets contactRequested and brings the effect into composition. The effect clears
        // the flag itself, so it leaves composition again and the next tap starts a new lookup.
        if (contactRequested.value) {
            LaunchedEffect(Contacts.getInstance().contactsRequestState) {
                // Look the participant up once the contacts request has been answered.
                contact.value = Contacts.getInstance().getContactFromCacheByNumber(PhoneNumberUtils.normalizeNumber(phoneNumber).takeLast(10)) ?: Contact()
                contactRequested.value = false
                // A miss falls back to a new empty Contact, and comparing against another empty
                // Contact keeps the contact menu closed in that case.
                contactMenu.value = contact.value != Contact()
            }
        }

        Card(
            modifier = Modifier.fillMaxSize(),
            backgroundColor = Color.Transparent,
            elevation = 0.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                    .clickable(enabled = !phoneNumber.isNullOrEmpty()) {
                        contactRequested.value = true
                    },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only rows that the screen marked as PHONE, because their connectionId contains
                // that marker, get the phone icon.
                if (participantType == PHONE) {
                    Icon(
                        imageVector = Icons.Filled.Phone,
                        contentDescription = "Phone participant icon",
                        tint = Color.Gray
                    )
                }
                // weight(1f) lets the name column take the free width, so the trailing icons stay
                // at the right edge.
                Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text(
                        text = contactName,
                        color = if (connectionState == INACTIVE) Color.Gray else Color.Unspecified,
                        fontWeight = if (isModerator) FontWeight.Bold else FontWeight.Normal
                    )
                    Text(
                        text = phoneNumber.orEmpty(),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
                // Opens only after a lookup that found a contact. ParticipantMenu.DropdownContent
                // draws the entries and receives the same contact and contactMenu states that this
                // row writes.
                androidx.compose.material3.DropdownMenu(expanded = contactMenu.value, onDismissRequest = { contactMenu.value = false }) {
                    with(ParticipantMenu(connectionId, contact, context, contactMenu, remember { mutableStateOf(false) }, 0, this@ConferenceParticipantsListFragment)) { DropdownContent() }
                }
                if (connectionState == MUTED) {
                    Icon(
                        imageVector = Icons.Filled.MicOff,
                        contentDescription = "Muted participant icon",
                        tint = Color.Gray
                    )
                }
                // The remove action appears only when the user is a moderator and the row is not a
                // moderator. The user's own row is itself a moderator in that case, so it never
                // offers removal.
                if (isUserModerator.value && !isModerator) {
                    Box {
                        IconButton(onClick = { menuExpanded = true }) {
                            Icon(
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = "Participant actions icon"
                            )
                        }
                        DropdownMenu(
                            expanded = menuExpanded,
                            onDismissRequest = { menuExpanded = false }
                        ) {
                            // The menu is closed before removeParticipant is called, so it does
                            // not stay open while the list refreshes.
                            DropdownMenuItem(onClick = {
                                menuExpanded = false
                                viewModel.removeParticipant(context, connectionId)
                            }) {
                                Text(text = "Remove from conference")
                            }
                        }
                    }
                }
            }
        }
        // Drawn after each card, so every row, including the last, is followed by a gray rule.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .width(1.dp)
                .padding(8.dp),
            color = Color.Gray
        )
    }

    /**
     * Top-level content of the sheet: a close bar, the filter dropdown, then either the filtered
     * participants or the empty placeholder.
     */
    @Composable
    fun ConferenceParticipantsListScreen() {
        val confDataList = remember { mutableStateOf(emptyList<DataParticipant>()) }
        val filteredDataList = remember { mutableStateOf(emptyList<DataParticipant>()) }
        val isUserModerator = remember { mutableStateOf(false) }

        LaunchedEffect(key1 = Unit) { // using Unit as key1 will make this effect run only once.
            // collect suspends for as long as the screen is composed, so every snapshot replaces
            // the list and recomputes isUserModerator from the new participants.
            viewModel.confDataFlow.collect { conferenceData ->
                confDataList.value = conferenceData.participantsList
                // The user moderates when the own participant is a moderator.
                isUserModerator.value = conferenceData.participantsList.any {
                    it.isModerator == true && viewModel.isOwnUser(it.connectionId)
                }
            }
        }

        val viewModelFilterState = viewModel.filterState.collectAsState()

        // The filter state's value serves here only as a key. A new filter choice or a new
        // conference snapshot reruns filterParticipants on the full list.
        LaunchedEffect(
            viewModelFilterState.value,
            confDataList.value
        ) { // Launch when any key change.
            filteredDataList.value = viewModel.filterParticipants(confDataList.value)
        }


        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Add a top app bar with dismiss button.
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { dismiss() }) {
                        Icon(Icons.Filled.Close, contentDescription = "Close dialog icon")
                    }
                },
                backgroundColor = osmoColor,
                contentColor = Color.White,
                elevation = 2.dp
            )

            FiltersDropDownMenu()

            // filteredDataList starts empty, so the placeholder also shows until the first
            // snapshot has been filtered.
            if (filteredDataList.value.isEmpty()) {
                EmptyFilteredList()
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxHeight()
                ) {
                    items(filteredDataList.value) { participant ->
                        ConferenceParticipantItem(
                            if (participant.connectionId.contains(PHONE)) PHONE else null,
                            participant.displayName,
                            participant.intAddress,
                            participant.isModerator == true,
                            participant.connectionId,
                            participant.state ?: "",
                            isUserModerator
                        )
                    }
                }
            }
        }
    }

    /**
     * Placeholder with an icon and a centered message, shown when the chosen filter leaves no
     * participants.
     */
    @Composable
    @Preview
    fun EmptyFilteredList() {
        Column(
            modifier = Modifier.fillMaxSize().padding(48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Filled.GroupOff,
                contentDescription = "No participants in this filter icon",
                modifier = Modifier
                    .height(36.dp)
                    .width(36.dp),
                tint = Color.Gray
            )
            Text(
                text = stringResource(R.string.empty_filtered_list),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    color = Color.Gray,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    letterSpacing = 0.sp,
                    textDecoration = TextDecoration.None
                )
            )
        }
    }

    /**
     * Filter picker: a read-only text field holding the current filter name, with a menu listing
     * each filter and its count.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun FiltersDropDownMenu() {
        var dropdownExpanded by remember { mutableStateOf(false) }

        // Turns the arrow from 0 to 180 degrees while the menu is open and back when it closes.
        val animateIconState by animateFloatAsState(
            targetValue = if (dropdownExpanded) 180f else 0f,
            label = "Filters TextField drop down animation"
        )

        val availableFiltersList = remember {  mutableStateOf(emptyList<String>()) }

        val activeParticipantsCount = remember {  mutableStateOf(0) }
        val inactiveParticipantsCount = remember {  mutableStateOf(0) }
        val moderators = remember {  mutableStateOf(0) }
        val guestsCount = remember {  mutableStateOf(0) }
        val phoneUsersCount = remember {  mutableStateOf(0) }


        // Copies each emission of filtersDataFlow into the local states. The names and counts
        // arrive together, so the labels stay in step with the list.
        LaunchedEffect(key1 = Unit) {
            viewModel.filtersDataFlow.collect { filtersData ->
                availableFiltersList.value = filtersData.filtersList
                activeParticipantsCount.value = filtersData.currentActiveParticipants
                inactiveParticipantsCount.value = filtersData.currentInactiveParticipants
                moderators.value = filtersData.moderators
                guestsCount.value = filtersData.guests
                phoneUsersCount.value = filtersData.phones
            }
        }

        // Nothing is drawn until the first filter list arrives, and the chosen position lives only
        // inside this branch.
        if (availableFiltersList.value.isNotEmpty()) {
            // The chosen position survives recreation, but the label does not, so the effect below
            // rebuilds the label from the position whenever the list changes.
            val selectedFilterPosition = rememberSaveable { mutableStateOf(0) }
            val filterSelectTextField = remember { mutableStateOf("") }
            LaunchedEffect(availableFiltersList.value) {
                // getOrElse leaves the field blank if the list shrinks below the saved position,
                // for example position 4 after a five-entry list is replaced by a four-entry one.
                filterSelectTextField.value =
                    availableFiltersList.value.getOrElse(selectedFilterPosition.value) { "" }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                ,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {

                ExposedDropdownMenuBox(
                    expanded = dropdownExpanded,
                    onExpandedChange = { dropdownExpanded = !dropdownExpanded },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // readOnly with an empty onValueChange makes the field a display only; the
                    // text changes only through the menu or the effect above.
                    TextField(
                        value = filterSelectTextField.value,
                        onValueChange = {},
                        readOnly = true,
                        trailingIcon = {
                            Icon(
                                imageVector = Icons.Filled.ArrowDropDown,
                                contentDescription = "Filters drop down icon",
                                modifier = Modifier.rotate(animateIconState)
                            )
                        },
                        modifier = Modifier
                            .menuAnchor()
                            .fillMaxWidth()
                    )
                    ExposedDropdownMenu(
                        expanded = dropdownExpanded,
                        onDismissRequest = { dropdownExpanded = false }
                    ) {
                        // Counts are matched to filters by position, not by name, in the order
                        // ActiveConferenceCollector emits: 0 active, 1 inactive, 2 moderators,
                        // then guests and phone users, each only when there are any.
                        availableFiltersList.value.forEachIndexed { index, filter ->
                            val count = when (index) {
                                0 -> activeParticipantsCount.value
                                1 -> inactiveParticipantsCount.value
                                2 -> moderators.value
                                // Index 3 is guests when there are any and phone users otherwise.
                                // With 0 guests and 2 phones, index 3 shows 2. With 3 guests and 2
                                // phones, index 3 shows 3 and index 4 shows 2.
                                3 -> if (guestsCount.value > 0) guestsCount.value else phoneUsersCount.value
                                else -> phoneUsersCount.value
                            }
                            // Updates the local position and label right away, then passes the
                            // index to the view model, whose filter state in turn triggers the
                            // refilter in the screen.
                            DropdownMenuItem(onClick = {
                                selectedFilterPosition.value = index
                                filterSelectTextField.value = filter
                                dropdownExpanded = false
                                viewModel.selectFilter(index)
                            }) {
                                // Shows each entry as the filter name followed by its count, for
                                // example "Moderators (2)".
                                Text(text = "$filter ($count)")
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Inflates the sheet layout, starts loading the conference and sets the Compose content into
     * the layout's ComposeView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.conference_participants_list_bottom_sheet,
            container,
            false
        )

        val composeView = view.findViewById<ComposeView>(R.id.bottom_sheet_compose_view)

        // Requested before setContent, so the flows the screen collects already have a source when
        // composition begins.
        viewModel.getLiveConference(requireContext())

        composeView.apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, which also
            // cancels the LaunchedEffect collectors above.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    ConferenceParticipantsListScreen()
                }
            }
        }

        return view
    }

    /**
     * Resets the shared filter state on dismissal, so the next opening of the sheet starts on the
     * Active filter.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.updateFilterState(FilterState.Active)
    }


    /**
     * Runs after the dialog exists, so the Material bottom sheet container can be looked up inside
     * it.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet =
            dialog?.findViewById(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?
        bottomSheet?.let {
            // Opens the sheet fully expanded and turns off dragging, so a swipe cannot collapse
            // it. The MATCH_PARENT height makes it fill the dialog.
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            val behavior = BottomSheetBehavior.from(it)
            behavior.isDraggable = false
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Markers that this file compares against participant data. PHONE is looked for inside
     * connectionId, and INACTIVE and MUTED are compared with the participant state.
     */
    companion object {
        const val GUEST = "#_CONF_#guestwebrtc"
        const val PHONE = "#_CONF_#user"
        const val ACTIVE = "CONFERENCED"
        const val INACTIVE = "UNKNOWN"
        const val MUTED = "MUTED"
        const val TAG = "ConferenceParticipantsModalBottomSheet"

        /**
         * Plain accessors that read and write a MutableState<Boolean> outside a composable.
         */
        fun getBooleanState(state: MutableState<Boolean>): Boolean = state.value

        fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }
    }
}
