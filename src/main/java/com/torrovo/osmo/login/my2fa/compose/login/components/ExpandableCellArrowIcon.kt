/*
 * Draws a drop-down arrow whose tint follows a caller-supplied MutableState<Boolean>.
 * ExpandableCellToggleAction flips the same kind of state, so if the caller passes one shared
 * instance to both, the arrow changes colour on each toggle.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.torrovo.osmo.login.my2fa.compose.ui.theme.tintGreen

/** Draws the expand/collapse arrow icon. */
internal class ExpandableCellArrowIcon(
    private val state: MutableState<Boolean>
) {
    @Composable
    fun drawArrowIcon() {
        Icon(
            Icons.Default.ArrowDropDown,
            "Drop-Down Arrow",
            tint = when {
                // Only the expanded reading gets the green accent tint; every other reading falls
                // through to white.
                state.isExpanded -> tintGreen
                else -> Color.White
            }
        )
    }
}
