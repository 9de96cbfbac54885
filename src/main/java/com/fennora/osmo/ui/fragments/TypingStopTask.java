/*
 * Sends the "stopped typing" indication for the fragment's chat, run by TypingTextWatcher's Timer
 * 5 seconds after the last text change. It resets isTypingSent on the watcher, so the next edit
 * sends a new "typing" indication.
 */
package com.fennora.osmo.ui.fragments;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.itemdata.DataChat;
import com.fennora.osmo.restservice.servlet.InstantMessaging;

import java.util.TimerTask;

class TypingStopTask extends TimerTask {

    final TypingTextWatcher typingTextWatcher;


    TypingStopTask(TypingTextWatcher typingTextWatcher) {
        super();
        this.typingTextWatcher = typingTextWatcher;
    }

    @Override
    public void run() {

        typingTextWatcher.isTypingSent = false;

        if (typingTextWatcher.chatFragment.getChatId() != null) {
            final DataChat chat = InstantMessaging.getInstance().getChatById(typingTextWatcher.chatFragment.getChatId());

            // One-to-one chats send to the stored session id; groups and unknown chats send to the
            // chat id.
            if (chat != null && !chat.getIsGroup()) {
                InstantMessaging.getInstance().sendTypingIndication(InstantMessaging.getInstance().singleChatSessions.get(typingTextWatcher.chatFragment.getChatId()), false);
            } else {
                InstantMessaging.getInstance().sendTypingIndication(typingTextWatcher.chatFragment.getChatId(), false);
            }

            Log.d(ChatFragment.TAG, "stopped typing");
        }
    }
}
