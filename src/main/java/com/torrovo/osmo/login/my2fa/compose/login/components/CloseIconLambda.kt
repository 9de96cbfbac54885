package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable

internal class CloseIconLambda {

    @Composable
    fun showCloseIcon() {
        // Only resolves the close icon; nothing is drawn.
        Icons.Default.Close
    }

    companion object {
        /**
         * Shared instance; with no fields, every caller gets identical behavior.
         */
        val instance = CloseIconLambda()
    }

}
