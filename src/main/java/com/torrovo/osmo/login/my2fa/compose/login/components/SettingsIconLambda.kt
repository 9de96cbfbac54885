/*
 * Holds a composable that draws the filled settings Material icon, reached through one shared
 * companion instance.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable

internal class SettingsIconLambda {

    @Composable
    fun showSettingsIcon() {
        // The description string is what accessibility services read aloud for this icon.
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "settingsIcon"
        )
    }

    companion object {
        val instance = SettingsIconLambda()
    }

}
