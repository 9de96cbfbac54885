/*
 * Holds top-level composable values, each delegating to one title, label or icon object's content
 * function, so they can be handed wherever a @Composable () -> Unit is expected.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.Composable

internal val lambda1: @Composable () -> Unit = {
  ConferenceTitleLambda.content()
}

internal val lambda2: @Composable () -> Unit = {
  BackArrowLambda.content()
}

internal val lambda3: @Composable () -> Unit = {
  MoreOptionsLambda.content()
}

internal val lambda4: @Composable () -> Unit = {
  ChatLabelLambda.content()
}

internal val lambda5: @Composable () -> Unit = {
  EmailLabelLambda.content()
}

internal val lambda6: @Composable () -> Unit = {
  DisconnectLabelLambda.content()
}
