/*
 * Holds a composable that draws the filled back-arrow Material icon, reached through one shared
 * companion instance.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

internal class BackIconLambda {

    @Composable
    fun showBackIcon() {
        // The description string is what accessibility services read aloud for this icon.
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "backIcon"
        )
    }

    companion object {
        val instance = BackIconLambda()
    }

}
