package com.torrovo.osmo.conference_participants_list

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

/**
 * Lambda wrapper around the Material 2 implementation of the the Back Arrow Icon.
 */
object BackArrowLambda {
  @Composable
  fun content() {
    // No tint is given, so the colour comes from the surrounding LocalContentColor and alpha.
    Icon(
      imageVector = Icons.Filled.ArrowBack,
      contentDescription = "Back Arrow Icon"
    )
  }
}
