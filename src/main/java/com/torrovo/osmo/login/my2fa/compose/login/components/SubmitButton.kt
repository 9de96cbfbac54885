package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoGreen

/**
 * The submit button of the login and server forms. The login form names its text textId and
 * passes whether the form is valid as loading; the server form uses text and isLoginButton. The
 * button is enabled while the form is valid.
 */
@Composable
fun SubmitButton(
    textId: String = "",
    loading: Boolean = true,
    text: String = textId,
    isLoginButton: Boolean = loading,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier.semantics(properties = ComponentTestTagsSetter).testTag("SubmitButton"),
        enabled = isLoginButton,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = osmoGreen,
            contentColor = Color.White
        ),
    ) {
        Text(text = text)
    }
}
