package com.torrovo.osmo.conference_participants_list

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import com.torrovo.osmo.login.my2fa.compose.ui.theme.tintGreen

/**
 * The parts of the filters field's drop-down menu that FiltersFieldContent calls. The counts
 * count0 to count4 belong to the filters in the order of options.
 */

/** The arrow of the filters field, turned by iconRotation and green while the menu is open. */
@Composable
internal fun FilterTrailingIcon(rowScope: RowScope, iconRotation: State<Float>, expanded: MutableState<Boolean>) {
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = "Filters drop down icon",
        tint = if (expanded.value) tintGreen else Color.White,
        modifier = Modifier.rotate(iconRotation.value)
    )
}

/** Closes the menu. */
internal fun MenuDismissRequest(expanded: MutableState<Boolean>) {
    expanded.value = false
}

/** A filter of the menu with its count, for example "Active (3)". */
@Composable
internal fun MenuItemLabel(
    options: MutableState<List<String>>,
    text: String,
    count0: MutableState<Int>,
    count1: MutableState<Int>,
    count2: MutableState<Int>,
    count3: MutableState<Int>,
    count4: MutableState<Int>
) {
    val count = when (options.value.indexOf(text)) {
        1 -> count1.value
        2 -> count2.value
        3 -> count3.value
        4 -> count4.value
        else -> count0.value
    }
    Text(text = "$text ($count)", color = Color.White)
}

/** Shows the chosen filter in the field, applies it and closes the menu. */
internal fun MenuItemClick(
    title: MutableState<String>,
    text: String,
    selectedFilter: MutableState<Int>,
    options: MutableState<List<String>>,
    fragment: ConferenceParticipantsListFragment,
    expanded: MutableState<Boolean>
) {
    val index = options.value.indexOf(text)
    title.value = text
    selectedFilter.value = index
    fragment.viewModel.selectFilter(index)
    expanded.value = false
}
