/*
 * Holds a composable that renders the app name string resource as Material text.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.torrovo.osmo.R

internal class AppNameLambda {

    @Composable
    fun showAppName() {
        Text(
            text = stringResource(R.string.app_name)
        )
    }

    companion object {
        /**
         * One shared instance, created when the companion object is first used.
         */
        val instance = AppNameLambda()
    }

}
