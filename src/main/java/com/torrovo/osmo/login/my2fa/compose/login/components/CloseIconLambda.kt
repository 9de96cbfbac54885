/*
 * Holds a composable that draws the default close Material icon, reached through one shared
 * companion instance.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable

internal class CloseIconLambda {

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    @Composable
    fun showCloseIcon() {
        // Draws the close icon.
        Icon(Icons.Default.Close, contentDescription = null)
    }

    companion object {
        val instance = CloseIconLambda()
    }

}
