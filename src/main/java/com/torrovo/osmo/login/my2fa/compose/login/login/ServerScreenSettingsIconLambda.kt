/*
 * Composable content drawing the Material filled Settings vector icon, tinted with the current
 * content colour, and given a literal accessibility description.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable

internal object ServerScreenSettingsIconLambda {
    @Composable
    fun Content() {
//    Settings icon
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "settingsIcon"
        )
    }
}
