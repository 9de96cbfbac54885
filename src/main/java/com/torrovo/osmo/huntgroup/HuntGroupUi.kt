/*
 * Builds the Compose UI for the hunt group screen: a placeholder when there is nothing to show, a
 * dismissible error dialog, and a list that gives each hunt group a switch. The list reads one
 * shared result flow from HuntGroupViewModels and sends every change, single or bulk, through its
 * setAgentState method. A switch flips as soon as it is tapped and locks itself while the request
 * runs. The next result that is not loading unlocks it and, on error, puts it back to the server's
 * value. New data with a changed agentStatus also resets the row's state.
 */
package com.torrovo.osmo.huntgroup

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.torrovo.osmo.R
import com.torrovo.osmo.util.Resource

//Ui Composable for Hunt Group Screen

/*
 * Empty screen when no data from user
 */
@Composable
fun EmptyHuntGroupScreen() {
    // Fills the whole screen with 48dp padding and centres the icon above the message on both
    // axes.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = R.drawable.hunt_group_empty_screen),
            contentDescription = null, // No content description for decorative images
            modifier = Modifier
                .height(36.dp)
                .width(36.dp), // Adjust width as needed
            alignment = Alignment.Center,
        )
        Text(
            text = stringResource(id = R.string.hunt_groups_empty_screen),
            textAlign = TextAlign.Center,
            style = TextStyle(
                color = Color.Gray,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                textDecoration = TextDecoration.None,
            ),
        )
    }
}

/*
 * Error dialog to show error
 */
@Composable
fun ErrorDialog(message: String) {
    // remember has no key, so once the user dismisses the dialog it stays hidden across
    // recompositions, even if a different message is passed in.
    var showDialog by remember { mutableStateOf(true) }
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                showDialog = false
            },
            title = { Text(text = "Error") },
            text = { Text(text = message) }
        )
    }
}

/**
 * Shows bulk enable and disable actions above a scrolling list of hunt groups, one switch per
 * item. Each switch shows the inverse of the item's agentStatus, so agentStatus false appears as
 * on.
 */
@Composable
fun LazyColumnWithSwitch(
    modifier: Modifier = Modifier,
    viewModel: HuntGroupViewModels,
    data: List<HuntGroupViewModels.UiModel>
) {
    // Reading .value during composition makes each emission recompose this function. This one
    // result is shared by all rows, so every row's effect below reacts to any request, not only to
    // its own.
    val setResult = viewModel.getSetHuntGroupCStateFlow.collectAsState().value
    Column(modifier = modifier) {
        // IntrinsicSize.Min gives the row the height of its taller child. This lets the vertical
        // Divider's fillMaxHeight span just the two labels.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 0.dp)
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {

            Column(
                modifier = Modifier
                    .padding(8.dp)
                    .weight(1F)
                    .clickable {
                        // false is the agentStatus that a switch shows as on, which matches the
                        // enable label. The string "null" stands where a row passes its pilot DN.
                        viewModel.setAgentState(false, "null")
                    },
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {

                Text(
                    text = stringResource(id = R.string.enable_all_hunt_groups),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color(0XFF88C541),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp,
                        textDecoration = TextDecoration.None,
                    ),
                )
            }
            Divider(
                color = Color.Gray, modifier = Modifier
                    .fillMaxHeight()
                    .width(1.dp)
            )


            Column(
                modifier = Modifier
                    .padding(8.dp)
                    .weight(1F)
                    .clickable {
                        // true is the agentStatus that a switch shows as off, which matches the
                        // disable label. Neither bulk click locks any row switch, and neither
                        // flips one before the server answers.
                        viewModel.setAgentState(true, "null")
                    },
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {

                Text(
                    text = stringResource(id = R.string.disable_all_hunt_groups),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color(0XFF88C541),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp,
                        textDecoration = TextDecoration.None,
                    ),
                )
            }
        }

        Divider(
            color = Color.Gray, modifier = Modifier
                .fillMaxWidth()
                .width(1.dp)
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
        )

        LazyColumn {
            // Rows have no item key, so the remembered state below follows list position. Both
            // remember calls are keyed on agentStatus, so fresh data with a changed status
            // rebuilds the switch as !agentStatus and unlocks it.
            items(data) { item ->
                var switchState by remember(item.agentStatus) { mutableStateOf(!item.agentStatus) }
                var enable by remember(item.agentStatus) { mutableStateOf(true) }
                // A finished request frees the switch; a failed or rejected one brings no event,
                // so the switch shows the server state again.
                LaunchedEffect(setResult) {
                    // The effect also runs on first composition with the flow's initial value.
                    // While any request is loading, each row keeps its current lock.
                    if (setResult !is Resource.Loading) {
                        enable = true
                        // Both the outer Resource and a Resource nested in its data are checked
                        // for an error. On success the switch keeps its flipped value until new
                        // data arrives.
                        if (setResult is Resource.Error || setResult.data is Resource.Error) {
                            switchState = !item.agentStatus
                        }
                    }
                }
                // The name and pilot DN stack on the left, and SpaceBetween pushes the switch to
                // the right edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {

                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = item.hgName,
                            modifier = Modifier.padding(bottom = 4.dp),
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                letterSpacing = 0.sp,
                                textDecoration = TextDecoration.None,
                                lineHeight = 24.sp
                            )
                        )
                        // The pilot DN is shown smaller and in a lighter grey under the name. The
                        // same value identifies the group in setAgentState.
                        Text(
                            text = item.hgPilotDn,
                            modifier = Modifier.padding(bottom = 4.dp),
                            style = TextStyle(
                                color = Color(0XFFC1C1C1),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                letterSpacing = 0.sp,
                                textDecoration = TextDecoration.None,
                                lineHeight = 20.sp
                            )
                        )
                    }
                    // Example: agentStatus false shows as checked. A tap sets switchState to
                    // false, locks the switch and calls setAgentState(true, hgPilotDn). So the
                    // value sent is the new agentStatus, which is always the inverse of what the
                    // switch now shows.
                    Switch(
                        checked = switchState,
                        onCheckedChange = {
                            switchState = !switchState
                            enable = false
                            viewModel.setAgentState(!switchState, item.hgPilotDn)
                        },
                        modifier = Modifier.padding(start = 16.dp),
                        enabled = enable,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color(
                                0XFF88C541
                            )
                        )
                    )

                }
            }
        }
    }
}
