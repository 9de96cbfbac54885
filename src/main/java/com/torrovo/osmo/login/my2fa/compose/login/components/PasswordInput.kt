/*
 * Renders the login form's single-line outlined password field. Its text lives in a MutableState
 * that the caller owns, so each keystroke is written back unfiltered. A second caller-owned
 * Boolean state chooses between the masking transformation and plain text, and the trailing button
 * flips it. Colours come from loginInputColors, which ServerAddressInput also uses.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/**
 * The password field of the login form. The trailing icon shows or hides the password;
 * onAction runs on the keyboard's Done key.
 */
@Composable
fun PasswordInput(
    modifier: Modifier = Modifier,
    passwordState: MutableState<String>,
    placeholder: String,
    enabled: Boolean = true,
    passwordVisibility: MutableState<Boolean>,
    onAction: KeyboardActions = KeyboardActions.Default,
) {
    // Reading both states' values here makes the field recompose whenever either one changes,
    // whoever changes it.
    OutlinedTextField(
        value = passwordState.value,
        onValueChange = { passwordState.value = it },
        modifier = modifier.semantics(properties = SecondaryTestTagsSetter).testTag("PasswordInput"),
        enabled = enabled,
        label = { Text(text = placeholder) },
        singleLine = true,
        visualTransformation = if (passwordVisibility.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        keyboardActions = onAction,
        trailingIcon = {
            val toggle = remember(passwordVisibility) {
                // Keyed on the state object, so the callback survives recompositions and is
                // rebuilt only when the caller passes a different MutableState. Each click negates
                // the value, so true becomes false and false becomes true.
                PasswordInputCallbackInvoker { passwordVisibility.value = !passwordVisibility.value }
            }
            IconButton(onClick = toggle) {
                remember(passwordVisibility) { PasswordVisibilityIcon(passwordVisibility) }.drawVisibilityIcon()
            }
        },
        colors = loginInputColors()
    )
}
