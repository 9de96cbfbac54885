/*
 * Secondary semantics setter that switches on testTagsAsResourceId, so test tags below this node
 * are reported as resource ids to automation tools.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/** Applies test tags as resource ids. */
internal object SecondaryTestTagsSetter : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
