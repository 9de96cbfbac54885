/*
 * Composable content drawing the localized app_name string in white, inset 24dp from the start
 * edge and 1dp from the bottom.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torrovo.osmo.R

internal object ServerScreenAppNameLambda {
    /**
     * Takes no parameters, so callers cannot change the colour or padding set here.
     */
    @Composable
    fun Content() {
//    App name title
        Text(
            text = stringResource(id = R.string.app_name),
            modifier = Modifier.padding(start = 24.dp, top = 0.dp, end = 0.dp, bottom = 1.dp),
            color = Color.White
        )
    }
}
