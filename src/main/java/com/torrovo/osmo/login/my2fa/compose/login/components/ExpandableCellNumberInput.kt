package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.torrovo.osmo.R

/** Whether the expandable cell held by this state is open. */
internal val MutableState<Boolean>.isExpanded: Boolean
    get() = value

internal fun MutableState<Boolean>.setExpanded(expanded: Boolean) {
    value = expanded
}

/**
 * True when the number is not in GNF (international) format: a "+" followed by digits only.
 * For example "+4989123" is GNF, "089123" is not.
 */
fun isNotCellNumberFormat(cellNumber: String): Boolean {
    return !cellNumber.matches("[\\+]\\d+".toRegex())
}

/**
 * The optional cell number of the login form, behind a header that opens and closes it. The
 * field is marked as an error while isCellNumberFormat is false; editing clears the mark.
 */
@Composable
fun ExpandableCellNumberInput(
    cellNumberState: MutableState<String>,
    isCellNumberFormat: MutableState<Boolean>,
    enabled: Boolean = true,
) {
    // Starts open when a number is already stored.
    val expanded = rememberSaveable { mutableStateOf(cellNumberState.value.isNotBlank()) }
    Column(
        modifier = Modifier.semantics(properties = ExpandableCellNumberInputTestTagsSetter),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .clickable(onClick = remember(expanded) { ExpandableCellToggleAction(expanded) })
                .padding(8.dp)
                .testTag("CellNumberToggle"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = stringResource(id = R.string.cellular), color = Color.White)
            remember(expanded) { ExpandableCellArrowIcon(expanded) }.drawArrowIcon()
        }
        if (expanded.isExpanded) {
            OutlinedTextField(
                value = cellNumberState.value,
                onValueChange = {
                    cellNumberState.value = it
                    isCellNumberFormat.value = true
                },
                modifier = Modifier.testTag("CellNumberInput"),
                enabled = enabled,
                placeholder = { Text(text = "+") },
                isError = !isCellNumberFormat.value,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                colors = loginInputColors()
            )
        }
    }
}
