/*
 * Lists the user's chats in a RecyclerView, first from the InstantMessaging singleton's chat map
 * and then rebuilt on each ChatViewModel update (next-page index, contact presence, chat events).
 * Scrolling toward the end asks the view model for the next page while a page index remains, and a
 * loading footer shows while more pages are expected. When the fragment's arguments carry share or
 * forward extras, tapping a chat or starting a new one copies those extras into the launched
 * intent. It then removes them from the arguments and the host intent and finishes the host, so
 * the share is delivered once. A back-press callback, enabled only in that mode, also broadcasts a
 * finish request when an attachment was being shared.
 */
package com.fennora.osmo.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telderen.osmc.activities.ChatContainerActivity;
import com.telderen.osmc.activities.base.AppActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.itemdata.DataChat;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.ui.adapters.ChatHistoryListAdapter;
import com.fennora.osmo.ui.listeners.ChatScrollListener;
import com.fennora.osmo.ui.listeners.RecyclerItemClickListener;
import com.fennora.osmo.viewmodels.ChatViewModel;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatHistoryFragment extends Fragment {

    private static final String LOG_TAG = "[ChatHistoryFragment]";
    public static final String FRAGMENT_ID = "chat_history_fragment";

    private RecyclerView chatRecyclerView;
    /**
     * Sorted copy of the list shown by chatAdapter; openChatAt indexes it by the clicked adapter
     * position, so it must be replaced whenever the adapter is.
     */
    private ArrayList<DataChat> chatItems;
    private View noChatsView;
    private ChatHistoryListAdapter chatAdapter;
    private ChatViewModel chatViewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton startNewChatButton;
    /**
     * Cached from InstantMessaging.getUnreadCounter on each list update and decremented per opened
     * chat in openChatAt; while it is positive, opening a chat also marks it read.
     */
    private int unreadCount = 0;

    /**
     * Starts disabled; registerBackPressedCallback enables it only when the fragment was opened to
     * share or forward, so normal back handling is untouched otherwise.
     */
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // Read before consumeShareExtras, which deletes the share key that isSharingAttachment
            // checks.
            boolean sharing = isSharingAttachment();
            consumeShareExtras();
            if (sharing) broadcastFinishActivity();
            // consumeShareExtras finishes the activity when it removed anything, so the
            // re-dispatch below only runs when nothing was consumed; disabling first keeps this
            // callback from catching its own dispatch and looping.
            if (!requireActivity().isFinishing()) {
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_history_layout, container, false);
    }

    /* handle results from the new chat request */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 matches the one passed by startNewChat; the result is only logged.
        if (requestCode == 4 && resultCode == 4) { //Start new chat
            Log.i(LOG_TAG, "onActivityResult was successful");
            if (data != null && data.getExtras() != null) {
                ArrayList<String> chatParticipants = data.getStringArrayListExtra("com.torrovo.osmo.extra.CONTACT");
                if (chatParticipants != null)
                    Log.i(LOG_TAG, "New chat with " + chatParticipants.size() + " contacts");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatRecyclerView = view.findViewById(R.id.list);
        noChatsView = view.findViewById(R.id.noChatsView);
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setHasFixedSize(true);
        chatRecyclerView.setNestedScrollingEnabled(false);

        // Scoped to the activity, so the view model and its LiveData outlive this fragment's view
        // and are shared with anything else in the activity that requests ChatViewModel.
        chatViewModel = new ViewModelProvider(requireActivity()).get(ChatViewModel.class);
        /*
         * Start new chat
         */
        startNewChatButton = view.findViewById(R.id.startNewChat);
        startNewChatButton.setOnClickListener(view1 -> onStartNewChatClicked(view1));

        ChatScrollListener chatScrollListener = new ChatScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount, @Nullable RecyclerView view) {
                // Pages are requested only while the singleton's nextPageIndex is above -1; at -1
                // or lower no further page is asked for.
                if (chatViewModel != null && InstantMessaging.getInstance().nextPageIndex > -1) {
                    chatViewModel.getNextChatHistory();
                }
            }
        };

        swipeRefreshLayout.setOnRefreshListener(() -> onRefreshChats());

        // Must run before addLoadingFooter below, since it creates chatAdapter.
        loadChats(); // load chats even if chat history is not available

        chatRecyclerView.addOnScrollListener(chatScrollListener);

        chatAdapter.addLoadingFooter();
        // Positions from the click listener index chatItems, which loadChats and updateChatList
        // keep in the adapter's sorted order.
        chatRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), chatRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openChatAt(position);
            }

            @Override
            public void onItemLongClick(View view, int position) { /* not used */ }
        }));

        /* Observe Next chat page index to enable infinite scrolling */
        chatViewModel.nextPageIndex().observe(getViewLifecycleOwner(), pageIndex -> onChatIndexUpdated(pageIndex));
        // Observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed and registered again on recreation.
        chatViewModel.contactDataListPresence().observe(getViewLifecycleOwner(), eventList -> onContactPresenceUpdated(eventList));
        // Each chat event list replaces the whole adapter via updateChatList.
        chatViewModel.chatEventList().observe(getViewLifecycleOwner(), eventList -> handleChatDataUpdate(eventList));

        Log.d(LOG_TAG, "Chat History available: " + RestUser.getInstance().isChatHistoryAvailable());
        // Asks the view model for the first page of chat history while the list already shows the
        // locally known chats.
        chatViewModel.getInitChatHistory();
        updateActionBarTitle();
        // Must run after the view exists, since the callback is bound to getViewLifecycleOwner.
        registerBackPressedCallback();
    }

    /**
     * The raw list is passed on as ArrayList<DataChat> unchecked; a null update is skipped,
     * leaving the current list on screen.
     */
    private void handleChatDataUpdate(ArrayList dataChatList) {
        if (dataChatList != null) {
            Log.v(LOG_TAG, "Received chat data update " + dataChatList.size());
            updateChatList(dataChatList);
        }
    }

    /**
     * Builds the ChatContainerActivity intent from the chat at position: id and participants
     * always, the name only when non-empty, plus share or forward extras when present.
     */
    private void openChatAt(int position) {
        Intent openChatIntent = new Intent(getActivity(), ChatContainerActivity.class);
        DataChat chat = chatItems.get(position);
        openChatIntent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chat.getId());
        if (!TextUtils.isEmpty(chat.getChatName()))
            openChatIntent.putExtra("com.torrovo.osmo.extra.CHAT_TITLE", chat.getChatName());
        openChatIntent.putExtra("com.torrovo.osmo.extra.CHAT_PARTICIPANTS", chat.getParticipantsList());
        addShareOrForwardExtras(openChatIntent);
        // The decrement and setChatRead happen only while the cached counter is positive; with
        // unreadCount 1, the first opened chat is marked read and later opens skip it until the
        // next list update refreshes the counter.
        if (unreadCount > 0) {
            unreadCount -= 1;
            InstantMessaging.getInstance().setChatRead(chat.getId());
        }
        // Extras are consumed only after the intent is built, since addShareOrForwardExtras reads
        // the same arguments.
        startActivity(openChatIntent);
        consumeShareExtras(); // Consume Share / Forward extras to prevent end up in current chat and prevent replay behaviour
    }

    /*
     * Consume Share / Forward extras to prevent end up in current chat and prevent replay behaviour.
     * Removes Share Attachment Uri and Forward text from the arguments and the activity intent,
     * and finishes the activity if anything was removed.
     */
    private void consumeShareExtras() {
        boolean needCloseActivity = false;

        Bundle arguments = getArguments();
        // Removal is keyed on the share URI; the forward text is removed only together with it.
        if (arguments != null && arguments.containsKey("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT")) {
            arguments.remove("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT");
            arguments.remove("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT");
            setArguments(arguments);
            needCloseActivity = true;   // activity must be terminated after moving to chat/conversation
            Log.i(LOG_TAG, "Clear Share attachment data from arguments");
        }

        Intent intent = null;
        if (getActivity() != null) intent = getActivity().getIntent();
        if ((intent != null) && intent.hasExtra("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT")) {
            intent.removeExtra("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT");
            intent.removeExtra("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT");
            // Writing the stripped intent back keeps later getIntent() calls from seeing the share
            // data again.
            requireActivity().setIntent(intent);
            needCloseActivity = true;   // activity must be terminated after moving to chat/conversation
            Log.i(LOG_TAG, "Clear Share attachment data from intent");
        }

        // Finishing is requested once even when both the arguments and the intent held the extras.
        if (needCloseActivity) requireActivity().finish();
    }

    /*
     * Broadcast a request to finish the OsmoTabActivity
     */
    private void broadcastFinishActivity() {
        Log.d(LOG_TAG, "Broadcasting terminating message to OsmoTabActivity");
        Intent broadcastIntent = new Intent("com.torrovo.osmo.action.FINISH_ACTIVITY");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(broadcastIntent);
    }

    /* Update set title if activity was opened by share or forward listener */
    private void updateActionBarTitle() {
        // Assumes the host is an AppActivity; any other host throws ClassCastException here.
        // Sharing is checked first, but isSharingAttachment is false whenever the forward key
        // exists, so with both keys the forward title is used.
        @Nullable ActionBar actionBar = ((AppActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (isSharingAttachment()) actionBar.setTitle(getString(R.string.sharedToFile));
            else if (isForwarding()) actionBar.setTitle(R.string.forwardedToFile);
        }
    }

    private void registerBackPressedCallback() {
        backPressedCallback.setEnabled(isSharingAttachment() || isForwarding());
        // Bound to the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
    }

    /*
     * Load the currently known chats into the list
     */
    private void loadChats() {
        HashMap<String, DataChat> dataChats = InstantMessaging.getInstance().getChats();
        // Works on a copy so removeEmptyChats does not remove entries from the map getChats
        // returned.
        if (dataChats != null) dataChats = new HashMap<>(dataChats);
        removeEmptyChats(dataChats);
        if (dataChats == null || dataChats.size() == 0) {
            chatItems = new ArrayList<>();
            noChatsView.setVisibility(View.VISIBLE);
        } else {
            noChatsView.setVisibility(View.GONE);
            chatItems = new ArrayList<>(dataChats.values());
            // Sorted by DataChat's natural ordering, the same ordering updateChatList applies.
            Collections.sort(chatItems);
        }
        // A new adapter is created on every call, including pull-to-refresh, always over chatItems
        // so clicks index the visible list.
        chatAdapter = new ChatHistoryListAdapter(chatItems);
        chatRecyclerView.setAdapter(chatAdapter);
    }

    /*
     * If the fragment was opened to share or forward, put the share or forward extras into the chat intent
     */
    private void addShareOrForwardExtras(Intent chatIntent) {
        if (isSharingAttachment() || isForwarding()) {
            // The chat activity is kept out of history and recents; all arguments, not just the
            // share keys, are copied into the intent.
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            chatIntent.putExtras(getArguments());
            Log.i(LOG_TAG, "Add " + (isSharingAttachment() ? "Share" : "Forward") + " attachment data for new chat");
        }
    }

    private boolean isForwarding() {
        return (getArguments() != null && getArguments().containsKey("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT"));
    }

    /*
     * True, if chat was opened by sharing an attachment and not by forwarding
     */
    private boolean isSharingAttachment() {
        // Forwarding wins: arguments with both the share URI and the forward text count as
        // forwarding, not sharing.
        return (getArguments() != null && getArguments().containsKey("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT") && !getArguments().containsKey("com.torrovo.osmo.extra.FORWARD_CHAT_TEXT"));
    }

    private void onChatIndexUpdated(Long index) {
        if (index != null) {
            // A null index is ignored; otherwise the refresh spinner stops and the full list is
            // reloaded from InstantMessaging rather than from the index value.
            swipeRefreshLayout.setRefreshing(false);
            chatItems = InstantMessaging.getInstance().getChatList();
            Log.v(LOG_TAG, "Received chat index update " + index + " data: " + chatItems.size());
            updateChatList(chatItems);
        }
    }

    /*
     * Called if updates in presence occurs
     */
    private void onContactPresenceUpdated(List contacts) {
        // The presence list itself is not used; any presence change just rebuilds the list from
        // InstantMessaging.
        chatItems = InstantMessaging.getInstance().getChatList();
        updateChatList(chatItems);
    }

    @VisibleForTesting
    public ChatHistoryListAdapter getAdapter() {
        return this.chatAdapter;
    }

    private void removeEmptyChats(HashMap<String, DataChat> dataChats) {
        // Empty chats are dropped only when RestUser reports chat history available; a null map is
        // left as is.
        if (RestUser.getInstance().isChatHistoryAvailable() && dataChats != null) {
            // Iterates over a copy so removing from the map's values view does not throw
            // ConcurrentModificationException.
            ArrayList<DataChat> chatValues = new ArrayList<>(dataChats.values());
            for (DataChat chat : chatValues) {
                if (chat.isEmpty()) {
                    // values().remove deletes one entry whose value equals chat.
                    dataChats.values().remove(chat);
                }
            }
        }
    }

    private void onRefreshChats() {
        // Shows the locally known chats at once, then requests the first page again; the spinner
        // is cleared in onChatIndexUpdated.
        loadChats();
        chatViewModel.getInitChatHistory();
    }

    private void onStartNewChatClicked(View view) {
        startNewChat();
    }

    private void startNewChat() {
        startNewChatButton.setActivated(true);
        Intent startNewChatIntent = new Intent(getActivity(), FragmentHostActivity.class);
        startNewChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addShareOrForwardExtras(startNewChatIntent);
        startNewChatIntent.putExtra("fragment_id", "group_fragment");
        startNewChatIntent.putExtra("com.torrovo.osmo.extra.DIRECT_CHAT", true);
        // Opened with request code 4, which onActivityResult checks.
        startActivityForResult(startNewChatIntent, 4);
        consumeShareExtras(); // Consume Share / Forward extras to prevent end up in current chat and prevent replay behaviour
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateChatList(ArrayList<DataChat> dataChats) {
        if (dataChats != null && chatAdapter != null) {
            noChatsView.setVisibility(View.GONE);
            unreadCount = InstantMessaging.getInstance().getUnreadCounter();

            // Sorts the passed list in place before it backs the new adapter.
            Collections.sort(dataChats);
            // The footer is removed from the outgoing adapter before it is replaced.
            chatAdapter.removeLoadingFooter();
            chatAdapter = new ChatHistoryListAdapter(dataChats);
            // Passing true removes and recycles the old adapter's views so none are reused under
            // the new adapter.
            chatRecyclerView.swapAdapter(chatAdapter, true);
            // chatItems takes a copy in the sorted order so click positions match the new adapter.
            chatItems = new ArrayList<>(dataChats);
            chatAdapter.notifyDataSetChanged();

            // A loading footer is shown unless the view model's page index is -1, the value
            // treated here as no more pages.
            if (chatViewModel.getViewPageIndex() != -1) {
                chatAdapter.addLoadingFooter();
            }

            // An empty result shows the placeholder and drops the footer again.
            if (chatItems == null || chatItems.size() == 0) {
                noChatsView.setVisibility(View.VISIBLE);
                chatAdapter.removeLoadingFooter();
            }

        } else if (dataChats == null) {
            Log.w(LOG_TAG, "dataChats == null");
        } else {
            Log.w(LOG_TAG, "chatHistoryListAdapter == null");
        }
    }
}
