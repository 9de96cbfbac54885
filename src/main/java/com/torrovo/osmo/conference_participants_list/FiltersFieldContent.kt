/*
 * Renders a read-only Material 3 exposed dropdown that shows the current filter title with a count
 * and lists the filter options. The selected filter index picks which of five count states appears
 * in the field. The same title, counts, selection and expanded flag are passed to helper
 * composables for item labels, clicks, the trailing icon and dismissal. renderFilterField must be
 * called inside an ExposedDropdownMenuBox, because it is an extension on that box's scope.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrovo.osmo.login.my2fa.compose.ui.theme.charcoal50
import com.torrovo.osmo.login.my2fa.compose.ui.theme.tintGreen

/**
 * Holds references to Compose states rather than values, so writes made to them elsewhere show up
 * on the next recomposition.
 */
internal class FiltersFieldContent(
    private val selectedFilter: MutableState<Int>,
    private val title: MutableState<String>,
    private val count0: MutableState<Int>,
    private val count1: MutableState<Int>,
    private val count2: MutableState<Int>,
    private val count3: MutableState<Int>,
    private val count4: MutableState<Int>,
    private val expanded: MutableState<Boolean>,
    private val rowScope: RowScope,
    private val iconRotation: State<Float>,
    private val options: MutableState<List<String>>,
    private val fragment: ConferenceParticipantsListFragment
) {
    /**
     * Extension on ExposedDropdownMenuBoxScope so menuAnchor and ExposedDropdownMenu can be used
     * here.
     */
    @OptIn(ExperimentalMaterial3Api::class)

    @Composable
    fun ExposedDropdownMenuBoxScope.renderFilterField() {
        // Picks the count by index, so a title of X with selectedFilter 2 and count2 of 7 gives "X
        // (7)"; any value outside 1 to 4, including 0 or negative, falls back to count0.
        val fieldText = when (selectedFilter.value) {
            1 -> "${title.value} (${count1.value})"
            2 -> "${title.value} (${count2.value})"
            3 -> "${title.value} (${count3.value})"
            4 -> "${title.value} (${count4.value})"
            else -> "${title.value} (${count0.value})"
        }

        // Uses the same text and indicator colours for focused and unfocused, so focus does not
        // change how the field looks.
        val colors = ExposedDropdownMenuDefaults.textFieldColors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = tintGreen,
            unfocusedIndicatorColor = tintGreen
        )

        // Anchors the menu to this text field so the dropdown is placed against it.
        val modifier = Modifier.menuAnchor()

        // The no-op onValueChange plus readOnly mean the text changes only through the shared
        // states.
        TextField(
            value = fieldText,
            onValueChange = {},
            readOnly = true,
            modifier = modifier,
            trailingIcon = {
                FilterTrailingIcon(
                    rowScope = rowScope,
                    iconRotation = iconRotation,
                    expanded = expanded
                )
            },
            colors = colors,
        )

        // Visibility follows expanded.value, and closing is handed to MenuDismissRequest with that
        // same state.
        ExposedDropdownMenu(
            modifier = Modifier.background(color = charcoal50),
            expanded = expanded.value,
            onDismissRequest = {
                MenuDismissRequest(expanded = expanded)
            },
        ) {
            // Reads options.value during composition, so replacing the list recomposes the items;
            // an empty list draws no items.
            options.value.forEach { text ->
                DropdownMenuItem(
                    modifier = Modifier.padding(4.dp),
                    text = {
                        MenuItemLabel(
                            options = options,
                            text = text,
                            count0 = count0,
                            count1 = count1,
                            count2 = count2,
                            count3 = count3,
                            count4 = count4
                        )
                    },
                    onClick = {
                        MenuItemClick(
                            title = title,
                            text = text,
                            selectedFilter = selectedFilter,
                            options = options,
                            fragment = fragment,
                            expanded = expanded,
                        )
                    }
                )
                // Compares by string value against the last option, so no divider follows the last
                // item, or any earlier item with the same text.
                if (options.value.last() != text) Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .width(1.dp)
                        .padding(4.dp),
                    color = Color.Gray
                )
            }
        }
    }
}
