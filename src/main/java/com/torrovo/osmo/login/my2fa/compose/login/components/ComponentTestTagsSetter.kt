/*
 * Marks this semantics node so its test tags, and those of its descendants, are exposed as
 * resource ids to UI automation tools.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/** Applies test tags as resource ids. */
internal object ComponentTestTagsSetter : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
