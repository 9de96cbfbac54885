package com.torrovo.osmo.conference_participants_list

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.torrovo.osmo.R

/**
 * Lambda wrapper around the Material 3 implementation of the the Disconnect Label Text.
 */
object DisconnectLabelLambda {
  @Composable
  fun content() {
    // The text comes from the action_disconnect resource and is styled like the chat and email
    // labels.
    Text(
      text = stringResource(id = R.string.action_disconnect),
      color = Color.White,
      fontSize = 15.sp
    )
  }
}
