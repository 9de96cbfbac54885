/*
 * Image view that can add an extra unread-message state to its drawable state, so state-list
 * drawables using that attribute can change the icon.
 */
package com.fennora.osmo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torrovo.osmo.R;

public class TabIconCustomView extends AppCompatImageView {


    public TabIconCustomView(Context context) {
        super(context);
    }

    public TabIconCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIconCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    private static final int[] messageUnreadStateSet = {R.attr.state_message_unread};
    private boolean messageUnread;

    public boolean isMessageUnread() {
        return messageUnread;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (messageUnread) {
            // When unread, one extra slot is requested so the custom state can be merged into the
            // array the superclass builds.
            int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, messageUnreadStateSet);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setMessageUnread(boolean messageUnread) {
        // Refreshes only on an actual change, avoiding needless drawable-state rebuilds.
        if (this.messageUnread != messageUnread) {
            this.messageUnread = messageUnread;
            refreshDrawableState();
        }
    }
}
