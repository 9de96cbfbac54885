/*
 * Renders the single-line outlined server address field, with a URI keyboard. Its text lives in a
 * MutableState that the caller owns, so each keystroke is written back unfiltered.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/** The server address field of the server screen; keyboardActions runs on the Done key. */
@Composable
fun ServerAddressInput(
    plainText: MutableState<String>,
    enabled: Boolean = true,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Unlike PasswordInput, this takes no modifier, so the caller cannot size or place the field.
    // The label is always "Server".
    OutlinedTextField(
        value = plainText.value,
        onValueChange = { plainText.value = it },
        modifier = Modifier.semantics(properties = TestTagsResourceIdSetter).testTag("ServerAddressInput"),
        enabled = enabled,
        label = { Text(text = "Server") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
        keyboardActions = keyboardActions,
        colors = loginInputColors()
    )
}
