package com.telderen.osmc.activities;

import android.content.Intent;
import android.os.Bundle;

import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.fragments.ChatFragment;
import com.fennora.osmo.ui.fragments.ContactsGroupsFragment;
import com.torrovo.osmo.R;

/**
 * Shows one chat: a FragmentHostActivity that always hosts the chat fragment, which reads the
 * chat from the extras CHAT_ID, CHAT_TITLE and CHAT_PARTICIPANTS (and the share extras).
 */
public class ChatContainerActivity extends FragmentHostActivity {
    private static final String TAG = "[ChatContainerActivity]";

    @Override
    protected String getFragmentId(Intent intent) {
        return ChatFragment.FRAGMENT_ID;
    }

    /**
     * Shows the contact picker over the chat, on the back stack. The picker adds the chosen
     * contacts to the chat (a one-to-one chat becomes a new chat) and pops itself.
     */
    public void addAddParticipantFragment(String chatId, boolean isGroup) {
        Log.i(TAG, "Add participants to " + (isGroup ? "group chat " : "chat ") + chatId);
        Bundle args = new Bundle();
        args.putBoolean("com.torrovo.osmo.extra.CHAT_ADD_PARTICIPANT", true);
        args.putString("com.torrovo.osmo.extra.CHAT_ID", chatId);
        ContactsGroupsFragment fragment = new ContactsGroupsFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment, ContactsGroupsFragment.FRAGMENT_ID)
                .addToBackStack(null)
                .commit();
    }
}
