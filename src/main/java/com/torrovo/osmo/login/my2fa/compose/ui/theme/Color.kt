/*
 * Defines the app's fixed color palette as Compose ARGB constants; the theme builds its Material
 * color sets from osmoColor. Several names share one value, such as osmoColor and charcoal, or
 * osmoGreen and green.
 */
package com.torrovo.osmo.login.my2fa.compose.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * An alpha byte of 0x0F makes these four colors nearly transparent white.
 */
val purple200 = Color(0x0FFFFFFF)
val purple500 = Color(0x0FFFFFFF)
val purple700 = Color(0x0FFFFFFF)
val teal200 = Color(0x0FFFFFFF)

val osmoColor = Color(0xFF2A3136)
val osmoGreen = Color(0xFF88C541)

val charcoal = Color(0xFF2A3136)
val charcoal75 = Color(0xFF525459)
val charcoal50 = Color(0xFF7C7B7F)
val charcoal25 = Color(0xFFB3B2B4)
val white = Color(0xFFFFFFFF)
val red = Color(0xFFC22026)
val lightRed = Color(0xFFF92A32)
val yellow = Color(0xFFFFEF38)
val darkGreen = Color(0xFF497034)
val green = Color(0xFF88C541)
val grey = Color(0xFFDADADA)
val lightGrey = Color(0xFFF0F0F0)

val linkLightGreen = Color(0xFFAFEE5C)
val linkDarkGreen = Color(0xFF2F7D00)
val tintGreen = Color(0xFF70B324)
