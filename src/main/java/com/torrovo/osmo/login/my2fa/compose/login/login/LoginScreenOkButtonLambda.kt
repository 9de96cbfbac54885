/*
 * Composable content showing the localized ok string; as a RowScope extension it can be called
 * only inside a RowScope lambda, such as Material3 button content.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.torrovo.osmo.R

internal object  LoginScreenOkButtonLambda {
    @Composable
    fun RowScope.Content() {
        Text(text = stringResource(id = R.string.ok))
    }
}
