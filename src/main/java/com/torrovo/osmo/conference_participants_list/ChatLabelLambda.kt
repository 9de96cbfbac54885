package com.torrovo.osmo.conference_participants_list

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.torrovo.osmo.R

/**
 * Lambda wrapper around the Material 3 implementation of the the Chat Label Text.
 */
object ChatLabelLambda {
  @Composable
  fun content() {
    // Fixed white at 15sp, the same as the email and disconnect labels; keep them in step.
    Text(
      text = stringResource(id = R.string.chat),
      color = Color.White,
      fontSize = 15.sp
    )
  }
}
