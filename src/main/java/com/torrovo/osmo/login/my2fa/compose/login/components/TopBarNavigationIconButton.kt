/*
 * Draws the top bar's back-arrow icon button, which forwards its clicks to the supplied onClick
 * through a TopBarNavigationCallbackInvoker.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Draws the navigation icon button for the top bar. */
private class TopBarNavigationIconButton(
    private val onClick: () -> Unit,
    private val value: Int
) {
    @Composable
    fun drawNavigationButton() {
        // Remembering the wrapper keyed on onClick keeps one instance across recompositions and
        // creates a new one only when the callback changes.
        IconButton(onClick = remember(onClick) { TopBarNavigationCallbackInvoker(onClick) }) {
            Icon(Icons.Default.ArrowBack, contentDescription = null)
        }
    }
}
