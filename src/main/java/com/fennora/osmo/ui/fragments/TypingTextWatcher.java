package com.fennora.osmo.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.fennora.osmo.restservice.itemdata.DataChat;
import com.fennora.osmo.restservice.servlet.InstantMessaging;

import java.util.Timer;

/**
 * A "typing" indication is sent once per burst of edits. Each edit restarts a 5 second timer whose
 * TypingStopTask sends "stopped". For example, edits at 0 s and 2 s give a stop at 7 s.
 */
class TypingTextWatcher implements TextWatcher {

    final ChatFragment chatFragment;

    /**
     * Set after the first edit and cleared by TypingStopTask, so the next edit after a pause sends
     * "typing" again.
     */
    boolean isTypingSent;
    /**
     * Timer that sends the stopped typing indication
     */
    private Timer typingTimer;

    /**
     * Constructor
     * @param chatFragment managing the chat
     */
    TypingTextWatcher(ChatFragment chatFragment) {

        this.chatFragment = chatFragment;
        isTypingSent = false;
        typingTimer = new Timer();
    }

    /**
     * This method is called to notify you that, somewhere within s, the text has been changed.
     *
     * @param s The Editable associated with the EditText
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (!isTypingSent) {

            if (chatFragment.getChatId() != null) {

                final DataChat chat = InstantMessaging.getInstance().getChatById(chatFragment.getChatId());

                // Single chats are addressed by their stored session id. Group chats, or chats not
                // found, use the chat id.
                if (chat != null && !chat.getIsGroup()) {
                    InstantMessaging.getInstance().sendTypingIndication(InstantMessaging.getInstance().singleChatSessions.get(chatFragment.getChatId()), true);
                } else {
                    InstantMessaging.getInstance().sendTypingIndication(chatFragment.getChatId(), true);
                }
            }
            isTypingSent = true;
        }

        // A cancelled Timer cannot schedule again, so a fresh one is created for every edit.
        typingTimer.cancel();
        typingTimer = new Timer();
        typingTimer.schedule(new TypingStopTask(this), 5000L);

    }

    /**
     * This method is called to notify you that, within s, the count characters beginning at start are about to be replaced by new text with length after.
     *
     * @param s The CharSequence which is about to be changed.
     * @param start The position of the first character which is about to be changed.
     * @param count How many characters are about to be replaced.
     * @param after How many characters it will be replaced by.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    /**
     * This method is called to notify you that, within s, the count characters beginning at start have just replaced old text that had length before.
     *
     * @param s The CharSequence with the new text being displayed.
     * @param start The position of the first character that has changed.
     * @param before How many characters were replaced.
     * @param count how many characters have replaced them.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }
}
