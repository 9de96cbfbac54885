/*
 * Displays the messages of one chat from the shared InstantMessaging store and lets the user type,
 * attach and send messages to it. handleArguments works out which chat to show from the fragment
 * arguments; it runs from initViewModels in onViewCreated and again from updateFragmentArguments.
 * A local broadcast receiver is registered in onAttach, dropped in onPause and registered again in
 * onResume. It turns message, typing, history, error and contact events into a full reload of the
 * adapter through refreshMessagesRunnable. Sending and attachment upload go through
 * UploadAttachmentViewModel, whose LiveData outputs drive the composer and the progress views.
 * Share and forward extras arrive in the arguments, are applied on each resume and are removed
 * again once a send finishes or the attachment is cancelled.
 */
package com.fennora.osmo.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telderen.osmc.OsmoEngine;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.telderen.osmc.fragments.AppListFragment;
import com.fennora.osmo.IntentUtils;
import com.fennora.osmo.cc.CallManager;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogUtil;
import com.fennora.osmo.restservice.itemdata.DataChat;
import com.fennora.osmo.restservice.itemdata.DataChatMessage;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.adapters.ChatListAdapter;
import com.fennora.osmo.ui.listeners.ChatItemAttachmentListener;
import com.fennora.osmo.util.GeneralUtils;
import com.fennora.osmo.viewmodels.ChatDetailsViewModel;
import com.fennora.osmo.viewmodels.UploadAttachmentViewModel;
import com.torrovo.osmo.R;
import com.torrovo.osmo.ui.UiUtil;
import com.torrovo.osmo.util.permission.PermissionManager;
import com.torrovo.osmo.util.permission.PermissionType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.im.ChatAttachment;

/**
 * Shows the messages of one chat and lets the user compose and send new ones.
 */
public class ChatFragment extends AppListFragment implements ChatListAdapter.OnClickListener {

    /** Identifier for this fragment. */
    public static final String FRAGMENT_ID = "chat_fragment";
    /** Logging tag */
    static final String TAG = "[ChatFragment]";
    /** Request code for the file choosing dialog */
    private static final int ATTACHMENT_REQUEST = 10;
    /** The currently active chat */
    private String chatId;
    /** The currently active chat session */
    private String chatSessionId;
    /** The title of the chat participants used in the chat */
    private String chatTitle;
    /** Reference to view in main activity */
    private Toolbar toolbar;
    /** ListView reference */
    private ListView messageList;
    /** The layout added when typing */
    private LinearLayout typingLayout;
    /** Edit text for message content */
    private EditText messageInput;
    /** Container for the attached file info */
    private ConstraintLayout attachmentLayout;
    /** Animation drawable for typing notification */
    private AnimationDrawable typingAnimation;
    /** Swipe layout used to load older messages */
    private SwipeRefreshLayout swipeLayout;
    /** Receiver for the chat updates */
    private BroadcastReceiver chatReceiver;
    /** Text for the typing message */
    private TextView typingText;
    /** View for the new message notification layout */
    private RelativeLayout newMessagesLayout;
    /**
     * 	Top offset of the first visible row, used to restore the ListView position when
     * 	new messages arrive
     */
    private int scrollOffset;
    /**
     * 	Position restored in the ListView when new messages arrive, -1 to scroll to the
     * 	last message
     */
    private int firstVisiblePosition;
    /** The adapter to display the chat messages */
    private ChatListAdapter messageAdapter;
    /** The file to be uploaded with the chat message */
    private File attachmentFile;
    /** Text displaying completion percentage for the upload progress bar */
    private TextView byteProgressPercentText;
    /** Text displaying completion for the upload progress bar */
    private TextView byteProgressText;
    /** Cancel button for removing the file attachment view */
    private ImageView cancelAttachmentView;
    /** The iterative progress spinner for file upload */
    private ProgressBar attachmentProgress;
    /** Launches chat-specific actions */
    private ChatDetailsViewModel chatDetailsViewModel;
    /** The view model which manages attachment upload state */
    private UploadAttachmentViewModel uploadViewModel;

    /**
     * Starts disabled; registerBackCallback enables it only while an attachment is being shared or
     * text forwarded. In that case back finishes the hosting activity instead of doing the normal
     * back navigation.
     */
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // Runs before finish so that the share and forward extras are removed from the
            // arguments and from the activity intent, and so that the finish broadcast goes out
            // when an attachment was being shared.
            clearShareExtras();
            requireActivity().finish();
        }
    };

    /**
     * Triggers the refresh of the messages displayed based on the changes in the message list
     */
    private final Runnable refreshMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            // The receiver is registered in onAttach, before onViewCreated creates the adapter, so
            // a refresh posted that early has nothing to update and is skipped.
            if(messageAdapter != null) {

                messageAdapter.notifyDataSetChanged();

                // A saved position means the user was reading older rows, so the same row is put
                // back at the same pixel offset. For example, if row 12 was the first visible row
                // and its top sat 30 px above the list padding, setSelectionFromTop(12, -30) shows
                // exactly the same view again. Without a saved position (-1) the list jumps to the
                // newest message.
                if(firstVisiblePosition != -1) {
                    messageList.setSelectionFromTop(firstVisiblePosition, scrollOffset);
                } else {
                    // The last index is count - 1. The user is now at the newest message, so the
                    // new-messages banner has no purpose and is hidden.
                    messageList.setSelection(messageAdapter.getCount() - 1);
                    newMessagesLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Shows typing indicator
     */
    private final Runnable showTypingRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted through showTypingIndicator. The animation is checked because it is only
            // assigned in onViewCreated.
            typingLayout.setVisibility(View.VISIBLE);

            if (typingAnimation != null) {
                typingAnimation.start();
            }
        }
    };

    /**
     * Hides typing indicator
     */
    private final Runnable hideTypingRunnable = new Runnable() {
        @Override
        public void run() {
            // Also guarded against a missing view, because the receiver may ask to hide the
            // indicator before onViewCreated has looked up typingLayout and typingAnimation.
            if (typingAnimation != null) {
                typingAnimation.stop();
            }

            if (typingLayout != null) {
                typingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Replaces the fragment arguments and applies them to the chat.
     */
    public void updateFragmentArguments(Bundle args) {
        // Empties the old bundle before replacing it, so any holder of the previous arguments
        // object sees no stale chat id, title or share extras. handleArguments then resolves the
        // chat again and rebuilds the toolbar. setChatId writes the resolved id into the new
        // bundle through requireArguments.
        final Bundle bundle = getArguments();
        if(bundle != null) {
            bundle.clear();
        }

        setArguments(args);
        handleArguments(args);
    }

    /**
     *
     * @param bundle that contains the chat information
     */
    private void handleArguments(Bundle bundle) {
        // The chat id is resolved in this order: the explicit CHAT_ID extra, then an existing chat
        // for the participant list. For a single participant, the participant itself becomes the
        // chat id and its stored session is reused, or a chat is created. With several
        // participants and no chat, a chat is created and chatId stays null. The receiver then
        // adopts the id from the first broadcast. A found or adopted id is kept in the arguments.
        Log.d(TAG, "handleArguments " + LogUtil.stringOf(bundle));
        // Stays false when there is no bundle, which keeps the close-session menu item hidden.
        boolean sessionCanBeClosed = false;

        List<String> participantsList = null;

        if (bundle != null) {

            chatId = bundle.getString("com.torrovo.osmo.extra.CHAT_ID");
            chatTitle = bundle.getString("com.torrovo.osmo.extra.CHAT_TITLE");

            participantsList = bundle.getStringArrayList("com.torrovo.osmo.extra.CHAT_PARTICIPANTS");
            if (chatId == null ) {
                // No explicit id, so the code asks for an existing chat matching the participants.
                // setChatId also stores the result, even a null one, back into the arguments.
                setChatId(InstantMessaging.getInstance().getChatIdForParticipants(participantsList));
            }
            //if there is only 1 chatId, continue with the existing session or create a new one
            if (chatId == null && participantsList != null && participantsList.size() == 1) {
                setChatId(participantsList.get(0));
                if (InstantMessaging.getInstance().singleChatSessions.containsKey(chatId)) {
                    chatSessionId = InstantMessaging.getInstance().singleChatSessions.get(chatId);
                }
                if (chatSessionId == null) {
                    InstantMessaging.getInstance().createChat(participantsList, false, null,
                            chatTitle);
                }
                //is there a participants list, but no chat session -> create a new one
            } else if (chatId == null && chatSessionId == null && participantsList != null && participantsList.size() > 1) {
                InstantMessaging.getInstance().createChat(participantsList, false,
                        null, chatTitle);
            }

            // This may be null when no id could be resolved or the chat is not stored yet. Both
            // handleChatUpdate and applyChatTitleAndMessages return early on null.
            final DataChat chat = InstantMessaging.getInstance().getChatById(chatId);

            // Resets the unread counter and, when chat history is available, asks
            // clearChatMessages to drop the cached messages and request the first history page.
            // That happens before the title and messages are applied on the next line.
            handleChatUpdate(chat);

            applyChatTitleAndMessages(chat);

            // The close item is shown for multi-party chats (detected by participant count or by
            // the group flag) and for every chat when chat history is not available.
            sessionCanBeClosed = (participantsList != null && participantsList.size() > 1) ||
                    (chat != null && chat.getIsGroup()) || !RestUser.getInstance().isChatHistoryAvailable();

        }

        if (toolbar != null) {

            // chatSize is 0 when the chat was opened only by CHAT_ID. For example, 3 participants
            // give the subtitle "3 participants", hide video call and show info. With 0 or 1
            // participant, video call depends on the device and info is hidden.
            final int chatSize = participantsList != null ? participantsList.size() : 0;
            updateToolbar(chatTitle, chatSize);

            // The menu is cleared before it is inflated, so that repeated calls from
            // updateFragmentArguments do not duplicate the items.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.chat_menu);

            final boolean isVideoCall = chatSize <= 1 && OsmoEngine.isVideoCallPossible(requireContext());
            toolbar.getMenu().findItem(R.id.chat_video_call).setVisible(isVideoCall);
            toolbar.getMenu().findItem(R.id.closeChatSession).setVisible(sessionCanBeClosed);
            toolbar.getMenu().findItem(androidx.media.R.id.info).setVisible(chatSize > 1);

            toolbar.setOnMenuItemClickListener(createToolbarMenuListener());
            // The navigation icon goes through onNavigationClick, which hands over to the activity
            // back handling and so reaches backPressedCallback while it is enabled.
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
    }

    /**
     * Creates a {@link BroadcastReceiver} for chat events.
     */
    @NonNull
    private BroadcastReceiver createChatReceiver() {
        // Each call builds a new receiver. onAttach and onResume each register one, and onPause
        // and onDetach unregister it and set the field to null, so at most one instance is held at
        // a time.
        return new BroadcastReceiver() {

            /**
             * @param context the context.
             * @param intent the broadcast intent.
             */
            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts can still arrive between onAttach and the point where the fragment is
                // fully added. The handlers need the context and views, so such broadcasts are
                // ignored.
                if (!isAdded()) {
                    Log.w(TAG, "Ignore broadcast. Fragment not added");
                    return;
                }

                // Every broadcast starts from "scroll to the newest message". Only the new-message
                // banner case and the history-page case below overwrite this with a saved
                // position.
                firstVisiblePosition = -1;
                final String chatId = intent.getStringExtra("com.torrovo.osmo.extra.CHAT_ID");
                if (chatId != null) {
                    // A fragment with no chat yet, as after a multi-party createChat request,
                    // takes the id of the first broadcast that carries one. Later broadcasts for
                    // other ids are then filtered out below.
                    if (getChatId() == null) {
                        setChatId(chatId);
                    }

                    Log.d(TAG, "IM Intent Received for chatID: " + chatId);

                    final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());
                    Log.d(TAG, "BroadcastReceiver:OnReceive(): action = " + intent.getAction());

                    // A chat with no history messages counted has its paging reset to the first
                    // page.
                    if (chat != null && chat.getHistoryMessagesCount() == 0) {
                        chat.setNextPageIndicator(0);
                    }

                    //Check if the chat broadcast has been sent for this chat list fragment
                    if (getChatId().equalsIgnoreCase(chatId)) {
                        if ("com.torrovo.osmo.action.IM_NEW_MESSAGE".equalsIgnoreCase(intent.getAction())) {

                            if (chat == null || !chat.hasMessages())
                                return;

                            final List<DataChatMessage> messages = chat.getMessages();
                            // The last element is the newest message. The hasMessages check above
                            // is what keeps this from reading an empty list.
                            final DataChatMessage lastMessage = messages.get(messages.size() - 1);

                            // A system message as the newest entry can change what the title and
                            // subtitle should show, so they are rebuilt.
                            if (lastMessage.isSystemMessage()) {
                                updateChatTitle(chat);
                            }

                            // While the title is still the generic chat string, each new message
                            // gives another chance to build a proper title from the participants.
                            if ((chatTitle != null) && (getContext() != null) && (chatTitle.equalsIgnoreCase(getContext().getString(R.string.chat)))) {
                                updateChatTitle(chat);
                            }

                            if (typingLayout != null && typingLayout.getVisibility() == View.VISIBLE) {
                                hideTypingIndicator();
                            }

                            // The banner appears only when all of these hold: the user is not on
                            // the last row, the newest message is neither a system message nor one
                            // of the user's own, and the chat now has more messages than the list
                            // shows. For example, with 20 rows, rows 5 to 12 in view and a 21st
                            // message from someone else, the banner shows and row 5 with its
                            // offset is saved, so the reload below does not move the view.
                            if (messageList.getLastVisiblePosition() != messageList.getCount() - 1 && !chat.getLastMessage().isSystemMessage() && !lastMessage.isMyMessage()
                                            && messageList.getCount() < messages.size()) {
                                newMessagesLayout.setVisibility(View.VISIBLE);

                                final View vw = messageList.getChildAt(0);
                                // The offset is the first visible child's top minus the list's top
                                // padding. It is 0 when no child is laid out, which matches
                                // setSelectionFromTop in refreshMessagesRunnable.
                                scrollOffset = (vw == null) ? 0 : vw.getTop() - messageList.getPaddingTop();

                                firstVisiblePosition = messageList.getFirstVisiblePosition();
                            }

                            //Update message list
                            replaceAdapterMessages(messages);
                        } else if ("com.torrovo.osmo.action.IM_TYPING".equalsIgnoreCase(intent.getAction())) {
                            final String typingMessage = intent.getStringExtra("com.torrovo.osmo.extra.TYPING_MESSAGE");

                            // A typing broadcast without text means the remote side stopped
                            // typing.
                            if (typingMessage != null) {
                                typingText.setText(typingMessage);
                                showTypingIndicator();
                            } else {
                                hideTypingIndicator();
                            }
                        } else if ("com.torrovo.osmo.action.IM_ERROR".equalsIgnoreCase(intent.getAction())) {
                            final String errorMessage = intent.getStringExtra("com.torrovo.osmo.extra.CHAT_ERROR_MESSAGE");

                            // The swipe spinner is only stopped here when chat history is
                            // available, because that is the only case in which loadMoreMessages
                            // starts a history request.
                            if (RestUser.getInstance().isChatHistoryAvailable() && isSwipeRefreshing()) {
                                setRefreshing(false);
                            }

                            if (!TextUtils.isEmpty(errorMessage)) {
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else if ("com.torrovo.osmo.action.IM_CONTENT_UPDATE".equalsIgnoreCase(intent.getAction())) {
                            Log.d(TAG, "IM_HISTORY_CONTENTS Intent Received for chat " + chatId);
                            if (isSwipeRefreshing()) {
                                setRefreshing(false);
                            }

                            // A history page puts older messages in front of the current ones, so
                            // the view position is saved before the reload.
                            View vw = messageList.getChildAt(0);
                            scrollOffset = (vw == null) ? 0 : vw.getTop() - messageList.getPaddingTop();
                            firstVisiblePosition = messageList.getFirstVisiblePosition();

                            // When the user was at the very top, the saved index is moved past the
                            // inserted rows. For example, with 10 rows shown and 20 messages now,
                            // it becomes 20 - 10 - 1 = 9: the row just above the message that was
                            // first before, so one older message peeks in.
                            if (firstVisiblePosition == 0 && chat != null && chat.hasMessages()) {
                                firstVisiblePosition = chat.getMessages().size() - messageList.getCount() - 1;
                            }
                            //Update message list
                            applyChatTitleAndMessages(chat);
                        } else if ("com.torrovo.osmo.action.IM_CHAT_LEFT".equalsIgnoreCase(intent.getAction())) {
                            Log.d(TAG, "IM_LEAVE_CHAT Intent Received for chat " + chatId);
                            // Leaving a chat is only announced when chat history is available.
                            if(RestUser.getInstance().isChatHistoryAvailable()) {
                                Toast.makeText(getActivity(), R.string.noChatSession, Toast.LENGTH_LONG).show();
                            }
                        } else if ("com.torrovo.osmo.action.IM_DELETE_MESSAGE".equalsIgnoreCase(intent.getAction())) {
                            Log.d(TAG, "IM_DELETE_MESSAGE Intent Received for chat " + chatId);

                            if (chat == null || !chat.hasMessages())
                                return;

                            // The chat is looked up again by the current id before the title and
                            // list are rebuilt from that fresh instance.
                            if (!TextUtils.isEmpty(getChatId())) {
                                final DataChat updatedChat = InstantMessaging.getInstance().getChatById(getChatId());
                                if (updatedChat != null && updatedChat.hasMessages()) {
                                    updateChatTitle(updatedChat);
                                    //Update message list
                                    replaceAdapterMessages(updatedChat.getMessages());
                                }
                            }
                        }
                    }
                } else if ("com.torrovo.osmo.action.CONTACT_RESOLVED".equalsIgnoreCase(intent.getAction())) {
                    // A contact-resolved broadcast carries no chat id. It refreshes the title and
                    // list because participant names may now resolve to contacts.
                    if (!TextUtils.isEmpty(getChatId())) {
                        final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());
                        if (chat != null && chat.hasMessages()) {
                            updateChatTitle(chat);
                            //Update message list
                            replaceAdapterMessages(chat.getMessages());
                        }
                    }
                } else if ("com.torrovo.osmo.action.IM_ERROR".equalsIgnoreCase(intent.getAction())) {
                    final String errorMessage = intent.getStringExtra("com.torrovo.osmo.extra.CHAT_ERROR_MESSAGE");

                    if (RestUser.getInstance().isChatHistoryAvailable() && isSwipeRefreshing()) {
                        setRefreshing(false);
                    }

                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                } else if ("com.torrovo.osmo.action.CHAT_STATUS_CON".equalsIgnoreCase(intent.getAction())) {
                    if (!TextUtils.isEmpty(getChatId())) {
                        final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());

                        if (chat != null && chat.hasMessages()) {
                            //Update message list
                            replaceAdapterMessages(chat.getMessages());
                        }
                    }
                }
            }
        };
    }

    @NonNull
    private IntentFilter createChatIntentFilter() {
        // Anonymous subclass with an initializer block. The eight actions are exactly the ones
        // handled in onReceive.
        return new IntentFilter() {{
            addAction("com.torrovo.osmo.action.IM_NEW_MESSAGE");
            addAction("com.torrovo.osmo.action.CONTACT_RESOLVED");
            addAction("com.torrovo.osmo.action.IM_TYPING");
            addAction("com.torrovo.osmo.action.IM_ERROR");
            addAction("com.torrovo.osmo.action.IM_CONTENT_UPDATE");
            addAction("com.torrovo.osmo.action.IM_CHAT_LEFT");
            addAction("com.torrovo.osmo.action.CHAT_STATUS_CON");
            addAction("com.torrovo.osmo.action.IM_DELETE_MESSAGE");
        }};
    }

    @NonNull
    private Toolbar.OnMenuItemClickListener createToolbarMenuListener() {
        return this::onToolbarItemClick;
    }

    @NonNull
    private TextWatcher createTextWatcher() {
        // Every call creates a new watcher with its own Timer and typing state. onViewCreated
        // attaches one watcher per created view.
        return new TypingTextWatcher(this);
    }

    @NonNull
    private String getChatDisplayTitle(DataChat chat) {
        // requireContext throws when the fragment is detached, so callers must only use this while
        // attached.
        return chat.getChatDisplayTitle(requireContext());
    }

    /**
     * add the available phone numbers from an existing chat session
     * @param contacts to be updated by the chat info
     * @param chatId to be used to link to the chat
     */
    private void addChatPhoneNumbers(List<String> contacts, String chatId) {
        // Adds the first phone number of each participant whose IM address resolves to a contact.
        // Participants without a contact or a number are skipped, and a null id or an unknown chat
        // adds nothing. For example, 3 participants of whom 2 have numbers give 2 entries.
        if(chatId != null) {
            final DataChat chat = InstantMessaging.getInstance().getChatById(chatId);

            if(chat != null) {
                final List<String> chatParticipants = chat.getParticipantsList();

                for (String participant : chatParticipants) {
                    final Contact androidContactFromIm = Contacts.getInstance().retrieveContactByImAddress(participant);

                    if(androidContactFromIm != null) {
                        String number = Contacts.getFirstPhone(androidContactFromIm);

                        if(!TextUtils.isEmpty(number)) {
                            contacts.add(number);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the views, the message list and the view models.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        //Change the initial color of the toolbar
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        toolbar.setSubtitle("");

        typingText = view.findViewById(R.id.tvTypingMessage);
        attachmentLayout = view.findViewById(R.id.chatAttachmentLayout);
        // The attachment area and its progress views stay hidden until a file is picked or a send
        // starts. Progress is indeterminate until onUploadProgress receives byte counts.
        attachmentLayout.setVisibility(View.GONE);

        byteProgressText = attachmentLayout.findViewById(R.id.byte_progress);
        byteProgressText.setVisibility(View.GONE);
        byteProgressPercentText = attachmentLayout.findViewById(R.id.byte_progress_percentage);
        byteProgressPercentText.setVisibility(View.GONE);
        attachmentProgress = attachmentLayout.findViewById(R.id.contentProgress);
        attachmentProgress.setIndeterminate(true);
        attachmentProgress.setVisibility(View.GONE);

        final ImageView typingView = view.findViewById(R.id.ivTyping);
        newMessagesLayout = view.findViewById(R.id.new_messages);

        messageList = getListView();
        typingLayout = view.findViewById(R.id.llTyping);
        // The background is set first, so that getBackground returns the animation drawable that
        // the typing runnables start and stop.
        typingView.setBackgroundResource(R.drawable.animation_list);
        typingAnimation = (AnimationDrawable) typingView.getBackground();

        messageInput = view.findViewById(R.id.etSendMessage);

        final ImageButton sendButton = view.findViewById(R.id.btSendMessage);

        if (sendButton != null) {
            sendButton.setOnClickListener(this::onSendClick);
        }

        final ImageButton attachImageButton = view.findViewById(R.id.attachFile);

        // The attach button is only shown when chat history is available
        attachImageButton.setVisibility(RestUser.getInstance().isChatHistoryAvailable() ? View.VISIBLE : View.INVISIBLE);

        attachImageButton.setOnClickListener(this::onAttachClick);

        if (messageInput != null) {
            messageInput.addTextChangedListener(createTextWatcher());
            messageInput.setOnEditorActionListener(new ComposerEditorActionListener());
        }

        // The adapter starts empty. Its messages come from handleArguments, onResume and the
        // receiver, always through replaceAdapterMessages.
        messageAdapter = new ChatListAdapter(getActivity(), new ArrayList<>());
        messageAdapter.setNotifyOnChange(true);
        messageAdapter.setClickListener(this);
        setListAdapter(messageAdapter);

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // A list with 21 rows gives lastPosition 20. When scrolling stops with row 20 or
                // later visible, the new-messages banner is hidden.
                int lastPosition = messageList.getCount();
                lastPosition--;

                final boolean isPositionLast = scrollState == SCROLL_STATE_IDLE && messageList.getLastVisiblePosition() >= lastPosition;
                if (isPositionLast) {
                    newMessagesLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(
                    final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        });

        newMessagesLayout.setOnClickListener(this::onNewMessagesClick);

        // This must follow the view lookups and setListAdapter, because handleArguments uses the
        // toolbar, the adapter and the list.
        initViewModels();
        registerBackCallback();
    }

    private void registerBackCallback() {
        // The enabled state is decided once, when the view is created. Because the callback is
        // bound to the view lifecycle owner, it is removed when the view is destroyed.
        backPressedCallback.setEnabled(isSharingAttachment() || isForwardingText());
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
    }

    private void showTypingIndicator() {
        runOnUiThread(showTypingRunnable);
    }

    private void hideTypingIndicator() {
        runOnUiThread(hideTypingRunnable);
    }

    private void initViewModels() {
        final Bundle args = getArguments();
        // Both view models are scoped to the activity. They outlive this fragment's view and are
        // the same instances for any other fragment of the activity that asks for them.
        chatDetailsViewModel = new ViewModelProvider(requireActivity()).get(ChatDetailsViewModel.class);
        uploadViewModel = new ViewModelProvider(requireActivity()).get(UploadAttachmentViewModel.class);

        handleArguments(args);

        messageList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // get the latest value again when a new view observes.
        chatDetailsViewModel.getDisplayImageUrl().observe(getViewLifecycleOwner(), this::onDisplayImageUrl);
        uploadViewModel.getAttachmentUri().observe(getViewLifecycleOwner(), this::onAttachmentReady);
        uploadViewModel.getError().observe(getViewLifecycleOwner(), this::onSendError);
        uploadViewModel.getSendInProgressUi().observe(getViewLifecycleOwner(), this::onSendInProgress);
        InstantMessaging.getInstance().getUploadByteProgress().observe(getViewLifecycleOwner(), this::onUploadProgress);
    }

    String getChatId() {
        return chatId;
    }

    private boolean isForwardingText() {
        // The key only has to be present; an empty forward text still counts as forwarding.
        return getArguments() != null && getArguments().containsKey("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT");
    }

    private boolean isSwipeRefreshing() {
        return swipeLayout.isRefreshing();
    }

    private boolean isSharingAttachment() {
        // forwardMessage always puts both keys, so a forwarded message counts as forwarding and
        // not as sharing. Only an external share with just the URI key counts as sharing.
        return getArguments() != null && getArguments().containsKey("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT")
                && !getArguments().containsKey("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT");
    }

    private void sendFromInput() {
        sendComposedMessage();
    }

    private void videoCallParticipant() {

        final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());
        final List<String> chatIds = chat != null ? chat.getParticipantsList() : null;
        // Video calls are only placed for chats with exactly one participant whose contact has a
        // phone number.
        if (chatIds != null && chatIds.size() == 1) {

            final Contact androidContactFromIm = Contacts.getInstance().retrieveContactByImAddress(chatIds.get(0));

            if (androidContactFromIm != null) {
                final String number = Contacts.getFirstPhone(androidContactFromIm);
                // The conditions are checked in order and stop at the first false one. The camera
                // permission is only checked after a number exists and the basic permission check
                // returned true, and the call is only placed when both checks return true.
                if (!TextUtils.isEmpty(number)
                        && PermissionManager.getPermissionsGeneric(PermissionType.BASIC, requireActivity(),
                                ChatFragment::onBasicPermissionGranted)
                        && PermissionManager.getPermissionsGeneric(PermissionType.CAMERA, requireActivity(),
                                this::restartForCamera)) {
                    final String contactId = androidContactFromIm.getContactId();
                    Log.i(TAG, "makeCall with video to " + number + " and contact " + contactId);
                    CallManager.makeCall(requireContext(), number, true, contactId);
                }
            }
        }
    }

    private static void onBasicPermissionGranted() {
        // Do nothing
    }

    private void restartForCamera() {
        // Nothing happens when no SipEngine instance is held by the service. Otherwise camera
        // capture is turned on and the user is asked to restart.
        final SipEngine sip = OsmoService.sip;
        if (sip != null) {
            sip.setCaptureCamera(true);
            PermissionManager.showRestartDialog(requireActivity(), R.string.restart_app,
                    R.string.ask_for_restart);
        }
    }

    private boolean onToolbarItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.chat_call:
                final ArrayList<String> contacts = new ArrayList<>();
                // Numbers are collected as in addChatPhoneNumbers; the call is only made when the
                // basic permission check returns true.
                addChatPhoneNumbers(contacts, getChatId());

                final boolean permissionGranted = PermissionManager.getPermissionsGeneric(PermissionType.BASIC, requireActivity(),
                        ChatFragment::onCallPermissionGranted);
                if (permissionGranted) {
                    CallManager.makeCall(requireContext(), contacts);
                }

                return true;
            case R.id.chat_email:
                emailChatParticipants();
                return true;
            case R.id.chat_video_call:
                videoCallParticipant();
                return true;
            case R.id.add:
                final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());

                if (!TextUtils.isEmpty(getChatId()) && chat != null) {
                    ((ChatContainerActivity) requireActivity()).addAddParticipantFragment(getChatId(), chat.getIsGroup());
                } else {
                    Toast.makeText(getActivity(), R.string.errorMissingChatId, Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.closeChatSession:
                final DataChat chatItem = InstantMessaging.getInstance().getChatById(getChatId());

                if (chatItem != null) {
                    if (RestUser.getInstance().isChatHistoryAvailable()) {
                        // The group flag picks the session id: group chats use the chat id,
                        // one-to-one chats use the stored session for the participant. The chat is
                        // left permanently when history is available and just left otherwise. The
                        // activity finishes in either case.
                        InstantMessaging.getInstance().leaveChatPermanently(chatItem.getIsGroup() ? getChatId() : InstantMessaging.getInstance().singleChatSessions.get(getChatId()));
                    } else {
                        InstantMessaging.getInstance().leaveChat(chatItem.getIsGroup() ? getChatId() : InstantMessaging.getInstance().singleChatSessions.get(getChatId()));
                    }
                }

                requireActivity().finish();
                return true;
            case androidx.media.R.id.info:
                showChatInfo();
                return true;
        }
        // Unknown items are reported as handled too.
        return true;
    }

    private static void onCallPermissionGranted() {
        // Do nothing
    }

    private void emailChatParticipants() {
        List<String> eMailList = new ArrayList<>();
        final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());
        if (chat == null) {
            Toast.makeText(getActivity(), R.string.errorMissingChatId, Toast.LENGTH_LONG).show();
            return;
        }
        final ArrayList<String> imAddressList = chat.getParticipantsList();
        final List<Contact> androidContactList = Contacts.getInstance().getContactsByImAddress(imAddressList);

        // Collects the first e-mail of each participant that resolves to a contact. The mail app
        // is opened even with no recipients, and the subject and body are empty.
        if (androidContactList.size() > 0) {
            for (Contact androidContactFromIm : androidContactList) {
                String eMailString = Contacts.getFirstEmail(androidContactFromIm);
                if (!TextUtils.isEmpty(eMailString)) {
                    eMailList.add(eMailString);
                }
            }
        }
        IntentUtils.sendEmail(requireActivity(), eMailList.toArray(new String[0]), "", "");
    }

    private void showChatInfo() {
        Log.i(TAG, "Show chat info pressed");
        final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());
        // Needs both a non-empty id and a known chat; the info dialog gets only the chat id.
        if (!TextUtils.isEmpty(getChatId()) && chat != null) {
            final Bundle args = new Bundle();
            args.putString("com.torrovo.osmo.extra.CHAT_ID", getChatId());
            final ChatInfoFragment fragment = new ChatInfoFragment();
            fragment.setArguments(args);
            navigateToDialogFragment(FRAGMENT_ID, fragment);
        } else {
            Toast.makeText(getActivity(), R.string.errorMissingChatId, Toast.LENGTH_LONG).show();
        }
    }

    private void onNavigationClick(View view) {
        if (getActivity() != null) {
            // Hands over to the activity back handling, so backPressedCallback runs when it is
            // enabled.
            getActivity().onBackPressed();
        }
    }

    private void onDisplayImageUrl(String url) {
        // An empty or null URL, for example after the value is cleared, opens nothing. The URL
        // itself is not passed to the dialog fragment.
        if (!TextUtils.isEmpty(url)) {
            final FullScreenImageFragment imageFragment = new FullScreenImageFragment();
            navigateToDialogFragment(FRAGMENT_ID, imageFragment);
        }
    }

    private void onAttachmentReady(File file) {
        if (file != null) {
            Log.v(TAG, "Observer uri updated " + file + " length " + file.length());
            attachmentFile = file;
            showAttachment(file.getName());
            // The pending value in the view model is cleared after the file is taken. A null
            // value, as after clearing, is ignored by the check above.
            uploadViewModel.clearAttachment();
        }
    }

    private void onSendError(String errorString) {
        if (TextUtils.isEmpty(errorString)) {
            return;
        }

        // Errors with the "_error" prefix show a generic send-failure message; any other text is
        // shown as it is.
        if (errorString.startsWith("_error")) {
            Toast.makeText(requireActivity(), R.string.messageSendErrorBare, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
        }

        // After an error the view model state is cleared and the composer is reset, which drops
        // the typed text and the attachment and re-enables input.
        uploadViewModel.clearErrorState();
        uploadViewModel.clearSendInProgressUi();
        resetComposer();
        setAttachmentProgressVisible(false);
    }

    private void onSendInProgress(Boolean inProgress) {
        if (inProgress == null) {
            return;
        }

        // true shows the progress views. false means the send has finished, so the progress is
        // hidden and the composer is emptied. The flag is cleared after each value so it is acted
        // on once.
        if (inProgress) {
            setAttachmentProgressVisible(true);
        } else {
            setAttachmentProgressVisible(false);
            resetComposer();
        }

        uploadViewModel.clearSendInProgressUi();
    }

    private void onUploadProgress(Pair<Long, Long> uploadBytes) {
        if (uploadBytes != null) {

            final long bytesComplete = uploadBytes.first;
            final long bytesTotal = uploadBytes.second;

            // We know the file size and bytes upload progress now, so change from indeterminate to determinate
            attachmentProgress.setIndeterminate(false);

            // For example, 512000 of 2048000 bytes gives a bar at 512000 out of 2048000 and a
            // percentage of (512000 / 2048000) * 100 = 25.
            final String formattedComplete = GeneralUtils.getBytesToHumanReadSizeString(bytesComplete * 1.0);
            final String formattedTotal = GeneralUtils.getBytesToHumanReadSizeString(1.0 * bytesTotal);

            byteProgressText.setText(getString(R.string.uploadByteProgress, formattedComplete, formattedTotal));
            attachmentProgress.setMax((int) bytesTotal);

            // ProgressBar.setMin only exists from API 26; on older versions the bar's minimum is
            // not set here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                attachmentProgress.setMin(0);
            }

            attachmentProgress.setProgress((int) bytesComplete);

            // set percentage text and progress
            final int percent = (int) ((bytesComplete * 1.0 / bytesTotal) * 100);
            byteProgressPercentText.setText(getString(R.string.uploadBytePercentageProgress, percent));
        }
    }

    private void onSendClick(View view) {
        sendComposedMessage();
    }

    private void onAttachClick(View view) {
        final Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type. The chosen content comes back in onActivityResult under
        // ATTACHMENT_REQUEST.
        fileChooserIntent.setType("*/*");
        startActivityForResult(fileChooserIntent, ATTACHMENT_REQUEST);
    }

    private void onNewMessagesClick(View v) {
        // Jumps to the newest message and hides the banner, like the scroll-to-bottom case in
        // refreshMessagesRunnable.
        messageList.setSelection(messageAdapter.getCount() - 1);
        newMessagesLayout.setVisibility(View.GONE);
    }

    /**
     * Swipe-to-refresh handler. A next-page indicator of -1 means no older page is requested.
     * Otherwise a page is requested, and the spinner is stopped later by the history-content or
     * error broadcast.
     */
    private void loadMoreMessages() {
        final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());

        if (chat != null && chat.getHistoryMessagesCount() == 0) {
            chat.setNextPageIndicator(0);
        }

        if (RestUser.getInstance().isChatHistoryAvailable() && chat != null && chat.getNextPageIndicator() != -1) {
            loadChatHistory(chat);
        } else if (isSwipeRefreshing()) {
            setRefreshing(false);
            Toast.makeText(getActivity(), R.string.no_more_messages, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The id is stored in the arguments as well as the field, so it is kept in the fragment state.
     * requireArguments throws when the fragment has no arguments.
     */
    private void setChatId(String id) {
        chatId = id;
        requireArguments().putString("com.torrovo.osmo.extra.CHAT_ID", id);
    }

    /**
     * An empty title falls back to the generic chat string. A count only appears as a subtitle
     * above two participants, so a two-person chat shows no subtitle, although handleArguments
     * shows the info item for any count above one.
     */
    void updateToolbar(String chatTitle, int chatSize) {
        //Update the title section of the toolbar
        if (TextUtils.isEmpty(chatTitle)) {
            toolbar.setTitle(R.string.chat);
        } else {
            toolbar.setTitle(chatTitle);
        }

        //Update the subtitle section of the toolbar
        final String participants = " "+getText(R.string.participants);
        if (chatSize > 2) {
            toolbar.setSubtitle(String.valueOf(chatSize)+participants);
        }
        else {
            //In case this method is used to refresh the chat title
            toolbar.setSubtitle(null);
        }
    }

    @Override
    public void copyMessage(String message) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        final ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Copies the text as plain text under the label "message". Nothing is copied when the
        // fragment is detached.
        ClipData clip = ClipData.newPlainText("message", message);
        Log.d(TAG, "copyMessage: " + clip.getItemAt(0).toString());

        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void deleteMessage(String messageId) {
        final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());

        // The session id is chosen as in the close-session action: the chat id for groups, the
        // stored session for one-to-one chats. Nothing is sent when no session is found.
        if (chat != null && !TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(getChatId())) {
            if (!chat.getIsGroup()) {
                chatSessionId = InstantMessaging.getInstance().singleChatSessions.get(getChatId());
            } else {
                chatSessionId = getChatId();
            }
            if (chatSessionId != null) {
                chatDetailsViewModel.deleteMessage(chatSessionId, messageId);
            }
        }
    }

    @Override
    public void forwardMessage(DataChatMessage chatMessage) {
        String forwardText = chatMessage.getMessage(getContext());
        final ChatAttachment attachment = chatMessage.getAttachment();
        // The URI is worked out before any download has started. A missing local file starts a
        // download through the view model, and the forward goes ahead without waiting for it.
        final Uri chatMessageUri = chatMessage.getAttachmentFutureUri(requireContext(), attachment);

        final ArrayList<Uri> uris = new ArrayList<>();

        if (attachment != null) {
            if(!chatMessage.isFileDownloaded(getContext(), attachment)) {
                uploadViewModel.initiateDownloadProcess(chatMessage);
            }

            uris.add(chatMessageUri);
        }

        // Starts a new, cleared task that hosts the chat history fragment. Both extras are always
        // set, and the text defaults to empty, so the receiving chat treats this as forwarding.
        final Intent intent = new Intent(getContext(), FragmentHostActivity.class);
        intent.putParcelableArrayListExtra("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT", uris);
        intent.putExtra("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT", forwardText == null ? "" : forwardText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("fragment_id", "chat_history_fragment");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick for this request is used. The view model turns the URI into a
        // file and returns it through onAttachmentReady.
        if (requestCode == ATTACHMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "onActivityResult: attach file data " + (data == null ? "null" : data.getData()));

            if (data != null) {
                uploadViewModel.uriAttachmentAvailable(data.getData());
            }
        }
    }

    /**
     * Registers a broadcast receiver which updates and controls the content of this fragment.
     *
     * @param context the parent Activity
     */
    @Override
    public void onAttach(@NonNull Context context) {
        // Registering here lets chat broadcasts reach the fragment before its view exists.
        // onReceive drops them until the fragment is added.
        super.onAttach(context);
        chatReceiver = createChatReceiver();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(chatReceiver,
                createChatIntentFilter());
    }

    /**
     * onCreate callback to initialize the fragment
     *
     * @param savedInstanceState the saved instance array information
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options menu callbacks are turned on; the chat actions themselves live on the toolbar
        // menu filled in handleArguments.
        setHasOptionsMenu(true);
    }

    /**
     * inflate the Fragment view
     *
     * @param inflater the layout inflater
     * @param container the main activity layout
     * @param savedInstanceState the saved instance array information
     *
     * @return the returned View control
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.chat_messages, container, false);

        // Captured here, before onViewCreated, because isSwipeRefreshing and setRefreshing use it
        // without a null check.
        swipeLayout = view.findViewById(R.id.swipeLayout);
        setRefreshListener(this::loadMoreMessages);

        return view;
    }

    private void setRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener) {
        swipeLayout.setOnRefreshListener(listener);
    }

    //Cancel our BroadcastReceiver
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");
        // onPause usually unregisters the receiver first; this covers a receiver that was
        // registered in onAttach but never went through a pause.
        if (chatReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
            chatReceiver = null;
        }
        super.onDetach();
    }

    @Override
    public void onMessageBubbleClick(View view, DataChatMessage chatMessage, int position) {
        // Bubble clicks are ignored while older history is loading, because the adapter contents
        // are replaced when that page arrives.
        if(!isSwipeRefreshing()) {
            new ChatItemAttachmentListener(requireActivity(),
                    messageAdapter, chatDetailsViewModel, uploadViewModel).onClick(view, chatMessage, position);
        }
    }

    /**
     * Mark the chat as read and unregister broadcast listeners
     */
    @Override
    public void onPause() {
        super.onPause();
        // Marks the chat read. When no unread messages are left anywhere, the chat notification is
        // asked to go away.
        InstantMessaging.getInstance().setChatRead(chatId);

        if(InstantMessaging.getInstance().getUnreadCounter() == 0 && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.torrovo.osmo.action.CHAT_REMOVE_NOTIFICATION"));
        }

        // While paused the fragment gets no chat broadcasts; onResume registers again and reloads
        // the chat to catch up.
        if (chatReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
            chatReceiver = null;
        }
    }

    /**
     * Register listeners and load chat session.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On each resume an inactive session is restarted, the unread counter is reset, history is
        // reloaded when available, and the title and messages are applied again.
        if (chatId != null) {
            final DataChat chat = InstantMessaging.getInstance().getChatById(getChatId());

            if (chat != null) {
                ensureChatSession(chat);

                handleChatUpdate(chat);
            }

            applyChatTitleAndMessages(chat);
        }

        if (chatReceiver == null) {
            chatReceiver = createChatReceiver();
            //Register broadcast receiver
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver,
                        createChatIntentFilter());
            }
        }

        // Runs on every resume. Extras that were already sent or cancelled have been removed by
        // clearShareExtras, so they are not applied again.
        handleShareIntent();
    }

    private void ensureChatSession(DataChat chat) {
        final List<String> participantsList = chat.getParticipantsList();
        // Only inactive chats are touched. Groups are restarted under their chat id, one-to-one
        // chats reuse their stored session when one exists, and every other case requests a new
        // chat.
        if (!chat.isActive()) {
            if (chat.getIsGroup()) {
                InstantMessaging.getInstance().createChat(participantsList, true,
                        getChatId(), chat.getChatName());
            } else if (participantsList.size() == 1 && InstantMessaging.getInstance().singleChatSessions.containsKey(getChatId())) {
                InstantMessaging.getInstance().createChat(participantsList,
                        true, InstantMessaging.getInstance().singleChatSessions.get(getChatId()), chatTitle);
            } else {
                InstantMessaging.getInstance().createChat(participantsList, false,
                        null, chatTitle);
            }
        }
    }

    private void showAttachment(String fileName) {
        attachmentLayout.setVisibility(View.VISIBLE);
        final TextView attachmentText = attachmentLayout.findViewById(R.id.filename);
        attachmentText.setText(fileName);

        if (attachmentLayout != null) {
            cancelAttachmentView = attachmentLayout.findViewById(R.id.cancelAttachment);
            if (cancelAttachmentView != null) {
                // The cancel view is kept in a field so that setInputEnabled can disable it while
                // a send is running.
                cancelAttachmentView.setOnClickListener(this::onCancelAttachment);
            }
        }
    }

    private void onCancelAttachment(View v) {
        // Cancelling drops the picked file and the share extras but keeps any typed text.
        attachmentFile = null;
        clearShareExtras();
        attachmentLayout.setVisibility(View.GONE);
    }

    /**
     * Load the message history in smaller chunks then ask for the data's updated as soon as it's available.
     *
     * @param chat to be loaded
     */
    private void loadChatHistory(DataChat chat) {
        // Requests 10 messages starting at the chat's next-page indicator. The result comes back
        // as an IM_CONTENT_UPDATE broadcast.
        InstantMessaging.getInstance().getChatHistoryContents(
                10,
                chat.getNextPageIndicator(), true, getChatId(),
                chat.getIsGroup(),
                null);
    }

    /**
     * set the chat list of messages to be applied in the list view
     *
     * @param messageList to be displayed
     */
    private void replaceAdapterMessages(List<DataChatMessage> messageList) {
        if(messageList != null) {
            // Change notifications are off while the adapter is refilled, so clear and addAll do
            // not each redraw the list. The one notifyDataSetChanged comes from
            // refreshMessagesRunnable.
            messageAdapter.setNotifyOnChange(false);
            messageAdapter.clear();
            messageAdapter.addAll(messageList);
            refreshMessagesOnUi();
        }
    }

    /**
     * apply message list to UI
     */
    private void refreshMessagesOnUi() {
        runOnUiThread(refreshMessagesRunnable);
    }

    /**
     *  add the available information to the messages adapter
     * @param chat to be used for adapter data
     */
    private void applyChatTitleAndMessages(DataChat chat) {
        if(chat != null) {

            // Only the title field is updated here; the toolbar keeps its text until updateToolbar
            // runs.
            chatTitle = getChatDisplayTitle(chat);

            if (chat.hasMessages()) {
                replaceAdapterMessages(chat.getMessages());
            }
        }
    }

    /**
     * @param chat updates the UI based on the participants list
     */
    private void updateChatTitle(DataChat chat) {

        chatTitle = getChatDisplayTitle(chat);

        if(toolbar != null) {
            // The subtitle is based on the chat's own participant count here, not on the argument
            // list used in handleArguments.
            updateToolbar(chatTitle, chat.getParticipantsList().size());
        }
    }

    private void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    private void handleShareIntent() {

        if (isSharingAttachment() || isForwardingText()) {
            final Uri shareUri = getSharedAttachmentUri();
            if (shareUri != null) {
                // content and file URIs are loaded as an attachment by the view model. Any other
                // scheme, such as a shared link, is put into the composer as text.
                if("content".equalsIgnoreCase(shareUri.getScheme()) || "file".equalsIgnoreCase(shareUri.getScheme())) {
                    if(isSharingAttachment() || isForwardingText()) {
                        uploadViewModel.uriAttachmentAvailable(shareUri);
                    }
                } else {
                    Log.i(TAG, "The external attachment is plain text or a hyperlink");
                    messageInput.setText(shareUri.toString());
                }
            }
        }

        final String forwardText = getForwardedText();

        // Forwarded text is only inserted into an empty composer, so text already there is not
        // overwritten on a later resume.
        if (TextUtils.isEmpty(messageInput.getText()) && isForwardingText()) {
            Log.i(TAG, "Text was forwarded from another chat");
            messageInput.setText(forwardText);
        }
    }

    private String getForwardedText() {
        if (getArguments() != null) {
            return getArguments().getString("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT");
        }
        return null;
    }

    /**
     * @return Android attachment
     */
    @Nullable
    private Uri getSharedAttachmentUri() {
        if (getArguments() != null) {
            ArrayList<Uri> uriList = getArguments().getParcelableArrayList("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT");
            // Only the first shared URI is used; further ones are ignored.
            return (uriList != null && uriList.size() > 0) ? uriList.get(0) : null;
        }
        return null;
    }

    /**
     * Clear state after file has been shared
     */
    private void clearShareExtras() {
        // The finish broadcast is sent only for an external share, not for a forward.
        if (isSharingAttachment()) {
            broadcastFinishActivity();
        }
        // The extras are removed from the arguments and from the activity intent, so neither a
        // later resume nor a recreated fragment applies the share again.
        if (isSharingAttachment() || isForwardingText()) {
            final Bundle args = getArguments();
            if (args != null) {
                args.remove("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT");
                args.remove("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT");

                setArguments(args);
                Log.i(TAG, "Share attachment data clear from arguments");
            }
        }
        final Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null && (intent.hasExtra("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT") ||
                intent.hasExtra("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT"))) {
            intent.removeExtra("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT");
            intent.removeExtra("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT");

            requireActivity().setIntent(intent);
            Log.i(TAG, "Share attachment data clear from intent");
        }
    }

    private void broadcastFinishActivity() {
        Log.d(TAG, "Broadcasting terminating message to OsmoTabActivity");
        final Intent intent = new Intent("com.torrovo.osmo.action.FINISH_ACTIVITY");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    /**
     *
     * @param enabled State change on which to enable the message input field.
     */
    private void setInputEnabled(boolean enabled) {
        // The cancel view only exists after showAttachment, hence the null check.
        if (cancelAttachmentView != null) {
            cancelAttachmentView.setEnabled(enabled);
        }

        messageInput.setEnabled(enabled);
    }

    private void setAttachmentProgressVisible(boolean visible) {
        if (attachmentLayout != null && attachmentProgress != null) {
            // The bar and both byte texts are always shown or hidden together.
            attachmentProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
            byteProgressText.setVisibility(visible ? View.VISIBLE : View.GONE);
            byteProgressPercentText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reset the message composer to its default empty state
     */
    private void resetComposer() {
        // Clears the attachment UI, the typed text and the share extras, in that order.
        resetAttachmentUi();
        messageInput.setText("");
        clearShareExtras();
    }

    /**
     * Reset the attachment UI and make the attachment progress indeterminate again.
     */
    private void resetAttachmentUi() {
        attachmentFile = null;
        attachmentLayout.setVisibility(View.GONE);
        setInputEnabled(true);
        // Returns the bar to indeterminate until the next upload reports byte counts.
        attachmentProgress.setIndeterminate(true);
    }

    /**
     * check the message details and initiate the sending process.
     */
    private void sendComposedMessage() {
        UiUtil.hideKeyboardFrom(requireContext(), getView());
        // Input stays disabled until the view model reports either the end of the send through
        // onSendInProgress or an error through onSendError. Both paths reset the composer, which
        // enables input again.
        setInputEnabled(false);

        final String message =  messageInput.getText().toString();

        Log.d(TAG, "Sent chat with message characters "+message.length()+" file "+(attachmentFile != null));

        // The picked file and the first shared URI are both passed, and either may be null. The
        // returned session id becomes the current chatSessionId.
        chatSessionId = uploadViewModel.sendMessage(getChatId(), attachmentFile, getSharedAttachmentUri(), message);
    }

    private void handleChatUpdate(@Nullable DataChat chat) {
        if(chat == null) {
            return;
        }
        // Resets the unread count for this chat. When messages are already shown, the list jumps
        // to the newest one.
        chatDetailsViewModel.resetUnreadCounter(chat, chatId);

        if (chat.hasMessages() && messageAdapter != null && messageAdapter.getCount() > 0 && messageList != null) {
            messageAdapter.notifyDataSetChanged();
            messageList.setSelection(messageAdapter.getCount() - 1);
        }

        // with chat history available, drop the cached messages and reload them
        if(RestUser.getInstance().isChatHistoryAvailable()) {
            clearChatMessages(chat);
        }
    }

    private void clearChatMessages(@Nullable DataChat chat) {
        if(chat == null) {
            return;
        }

        if (chat.hasMessages()) {
            chat.getMessages().clear();
        }

        // restart paging from the first page
        chat.setNextPageIndicator(0);

        loadChatHistory(chat);
    }

    /**
     * Used to observe keyboard actions event input editor.
     */
    private class ComposerEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The IME send action sends the composed message the same way as the send button and
            // reports the event as handled; other actions are left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendFromInput();
                handled = true;
            }
            return handled;
        }
    }


}
