package com.torrovo.osmo.conference_participants_list

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.torrovo.osmo.R

/**
 * Lambda wrapper around the Compose implementation of the Conference Title Text.
 */
object ConferenceTitleLambda {
  @Composable
  fun content() {
    // The title is 18sp, larger than the 15sp action labels, and always white rather than
    // theme-coloured.
    Text(
      text = stringResource(id = R.string.conference_participants),
      color = Color.White,
      fontSize = 18.sp
    )
  }
}
