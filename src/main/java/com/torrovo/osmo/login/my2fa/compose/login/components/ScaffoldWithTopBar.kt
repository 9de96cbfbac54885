/*
 * Lays out a screen as a Material Scaffold: a flat top bar in osmoColor with white content, a back
 * button in the navigation slot, a settings button among the actions, and the caller's content
 * below. The caller supplies both button callbacks.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoColor

/**
 * A screen with a top bar showing the app name, a back button and a settings button, above the
 * content.
 */
@Composable
fun ScaffoldWithTopBar(
    content: @Composable () -> Unit,
    onBackPressed: () -> Unit,
    onSettingsPressed: () -> Unit,
) {
    // The body shares the bar's background colour, and the bar has zero elevation, so there is no
    // shadow or colour edge between the bar and the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppNameLambda.instance.showAppName() },
                navigationIcon = {
                    IconButton(onClick = remember(onBackPressed) { ScaffoldCallbackInvoker(onBackPressed) }) {
                        BackIconLambda.instance.showBackIcon()
                    }
                },
                actions = {
                    IconButton(onClick = remember(onSettingsPressed) { ScaffoldCallbackInvoker(onSettingsPressed) }) {
                        SettingsIconLambda.instance.showSettingsIcon()
                    }
                },
                backgroundColor = osmoColor,
                contentColor = Color.White,
                elevation = 0.dp
            )
        },
        backgroundColor = osmoColor
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // The Box applies the padding that the Scaffold reports, so the content starts below
            // the top bar rather than underneath it.
            content()
        }
    }
}
