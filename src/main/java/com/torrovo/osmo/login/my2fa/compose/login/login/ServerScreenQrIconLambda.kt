/*
 * Composable content drawing the ic_action_qr drawable as an icon through painterResource; its
 * accessibility description is a literal, so it is not localized.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.torrovo.osmo.R

internal object ServerScreenQrIconLambda {
    @Composable
    fun Content() {
//    QR-scan icon
        Icon(
            painter = painterResource(id = R.drawable.ic_action_qr),
            contentDescription = "QR scanner Icon"
        )
    }
}
