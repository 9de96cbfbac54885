/*
 * Semantics receiver for the number input that sets testTagsAsResourceId, so test tags in this
 * subtree show up as resource ids to UI automation.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/** Applies test tags as resource ids. */
internal object ExpandableCellNumberInputTestTagsSetter : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
