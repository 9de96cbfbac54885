/*
 * User actions on the chat screen; the only one is a create-chat button click.
 */
package com.fennora.osmo.viewstates

sealed class ChatViewEvent {
    object CreateChatButtonClicked : ChatViewEvent()
}
