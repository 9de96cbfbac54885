package com.torrovo.osmo.conference_participants_list

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.torrovo.osmo.R

/**
 * Lambda wrapper around the Material 3 implementation of the the Email Label Text.
 */
object EmailLabelLambda {
  @Composable
  fun content() {
    // Shares its 15sp white styling with the chat and disconnect labels, so change all three
    // together.
    Text(
      text = stringResource(id = R.string.email),
      color = Color.White,
      fontSize = 15.sp
    )
  }
}
