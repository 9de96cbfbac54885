/*
 * Draws the top bar's exit icon button as a RowScope extension, so it can only be called inside a
 * row scope such as a bar's action slot.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Draws the action button for the top bar. */
private class TopBarActionButton(
    private val onClick: () -> Unit,
    private val value: Int
) {
    @Composable
    fun RowScope.drawActionButton() {
        // The wrapper is keyed on onClick, so the same TopBarActionCallbackInvoker survives
        // recompositions and is rebuilt only when a different onClick is passed in.
        IconButton(onClick = remember(onClick) { TopBarActionCallbackInvoker(onClick) }) {
            Icon(Icons.Default.ExitToApp, contentDescription = null)
        }
    }
}
