/*
 * Composable content showing the localized password_change_title string; with no modifier or style
 * given, it uses the caller's current text style.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.torrovo.osmo.R

internal object LoginScreenPasswordTitleLambda {
    @Composable
    fun Content() {
        Text(text = stringResource(id = R.string.password_change_title))
    }
}
