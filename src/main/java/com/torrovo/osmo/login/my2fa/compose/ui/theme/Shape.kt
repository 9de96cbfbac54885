/*
 * Supplies the Material shape set the theme uses: 4 dp rounded corners for small and medium
 * components, square corners for large ones.
 */
package com.torrovo.osmo.login.my2fa.compose.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
