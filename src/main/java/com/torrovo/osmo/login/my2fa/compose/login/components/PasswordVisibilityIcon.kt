/*
 * Picks the password field's visibility icon from a shared flag: VisibilityOff while the password
 * is shown and Visibility while it is hidden. The flag is read through passwordVisible.value
 * during composition, so the icon recomposes whenever the flag changes.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Draws the password visibility toggle icon. */
internal class PasswordVisibilityIcon(
    private val passwordVisible: MutableState<Boolean>
) {
    @Composable
    fun drawVisibilityIcon() {
        Icon(
            imageVector = if (passwordVisible.value) {
                Icons.Default.VisibilityOff
            } else {
                Icons.Filled.Visibility
            },
            contentDescription = null
        )
    }
}
