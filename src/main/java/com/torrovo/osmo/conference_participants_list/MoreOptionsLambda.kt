package com.torrovo.osmo.conference_participants_list

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Lambda wrapper around the Material 2 implementation of the the More Options Icon.
 */
object MoreOptionsLambda {
  @Composable
  fun content() {
    // Tinted white explicitly, unlike the back arrow, so it ignores the surrounding content
    // colour.
    Icon(
      imageVector = Icons.Filled.MoreHoriz,
      contentDescription = "More Options Button",
      tint = Color.White
    )
  }
}
