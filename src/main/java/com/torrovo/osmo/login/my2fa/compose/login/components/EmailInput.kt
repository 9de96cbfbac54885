package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.torrovo.osmo.R

/** The user name (subscriber or e-mail) field of the login form. */
@Composable
fun EmailInput(
    modifier: Modifier = Modifier,
    emailState: MutableState<String>,
    enabled: Boolean = true,
) {
    OutlinedTextField(
        value = emailState.value,
        onValueChange = { emailState.value = it },
        modifier = modifier.semantics(properties = TestTagsSetter).testTag("EmailInput"),
        enabled = enabled,
        label = { Text(text = stringResource(id = R.string.User)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        colors = loginInputColors()
    )
}
