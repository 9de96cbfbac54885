/*
 * One-shot effects for the chat screen, each carrying message text, with a title for dialogs.
 */
package com.fennora.osmo.viewstates

sealed class ChatViewEffect {
    data class ShowToast(val message: String) : ChatViewEffect()
    data class ShowOfflineBar(val message: String): ChatViewEffect()
    data class ShowAlertDialog(val message: String, val title: String): ChatViewEffect()
}
