/*
 * Turns on testTagsAsResourceId for the receiving semantics node, so the test tags beneath it are
 * exposed to UI automation as resource ids.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/** Applies test tags as resource ids. */
internal object TestTagsResourceIdSetter : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
