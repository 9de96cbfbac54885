/*
 * Wraps content in a MaterialTheme that picks the dark or light palette. Both palettes use
 * osmoColor for primary, variant and secondary, and the theme adds the shared typography and shape
 * sets.
 */
package com.torrovo.osmo.login.my2fa.compose.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val darkColors = darkColors(
    primary = osmoColor,
    primaryVariant = osmoColor,
    secondary = osmoColor
)

private val lightColors = lightColors(
    primary = osmoColor,
    primaryVariant = osmoColor,
    secondary = osmoColor

)

@Composable
fun AnimatedSplashScreenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {

    // darkTheme defaults to the system setting, so callers pass it only to force one mode.
    MaterialTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        shapes = shapes,
        content = content
    )

}
