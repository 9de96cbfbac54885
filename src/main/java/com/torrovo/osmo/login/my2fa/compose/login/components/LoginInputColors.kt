package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoGreen

/** Colours of the login text fields, which sit on the dark login background. */
@Composable
internal fun loginInputColors(): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
    textColor = Color.White,
    cursorColor = osmoGreen,
    focusedBorderColor = osmoGreen,
    unfocusedBorderColor = Color.White,
    focusedLabelColor = osmoGreen,
    unfocusedLabelColor = Color.White,
    placeholderColor = Color.White,
    trailingIconColor = Color.White
)
