/*
 * General semantics setter that sets testTagsAsResourceId to true, so test tags in this subtree
 * can be looked up as resource ids.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/** Applies test tags as resource ids. */
internal object TestTagsSetter : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
