package com.fennora.osmo.ui.adapters;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fennora.osmo.restservice.itemdata.DataChat;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.viewstates.ChatViewState;
import com.torrovo.osmo.R;
import com.torrovo.osmo.integration.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of chats with an optional loading footer, which is always the last row while present.
 * chatMap indexes chats by id, and addAll uses it to skip ids it has already seen.
 */
public class ChatHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private List<DataChat> chatList;
    private HashMap<String, DataChat> chatMap = new HashMap<>();
    private boolean loadingFooterAdded = false;

    public ChatHistoryListAdapter(List<DataChat> chatItems) {
        if (chatList != null) {
            chatItems.clear();
        }
        // Copies the caller's list, so later adds and removes here leave it unchanged. The map is
        // filled from the same items, so addAll will skip them.
        this.chatList = new ArrayList<>(chatItems);
        addAllToMap(chatItems);

    }

    /**
     * A timestamp of 0 means none is known. Both fields are blanked so a recycled row does not
     * keep an older chat's date.
     */
    private void setTimestamps(ChatHistoryViewHolder holder, long timeStamp) {
        if (timeStamp == 0L) {
            holder.timeText.setText("");
            holder.dateText.setText("");
        } else {
            holder.timeText.setText(ChatViewState.Companion.getTime(timeStamp));
            holder.dateText.setText(ChatViewState.Companion.getDay(timeStamp, holder.dateText.getContext()));
        }
    }

    /**
     * Appends with no duplicate check and no map entry. addAll and addLoadingFooter rely on this
     * for the insert notification.
     */
    public void add(DataChat data) {
        chatList.add(data);
        notifyItemInserted(chatList.size() - 1);
    }

    /**
     * Skips any chat whose id is already in chatMap, including ids from the constructor or an
     * earlier call. A repeated id within chatItems is added only once.
     */
    public void addAll(List<DataChat> chatItems) {
        for (DataChat dataChat : chatItems) {
            if (!chatMap.containsKey(dataChat.getId())) {
                add(dataChat);
                chatMap.put(dataChat.getId(), dataChat);
            }
        }
    }

    public void addAllToMap(List<DataChat> chatItems) {
        for (DataChat dataChat : chatItems) {
            chatMap.put(dataChat.getId(), dataChat);
        }
    }

    /**
     * A page index of -1 is treated as no further page, so no footer is added. The flag keeps the
     * footer to at most one row, an empty DataChat appended at the end.
     */
    public void addLoadingFooter() {
        long nextPageIndex = InstantMessaging.getInstance().nextPageIndex;
        if (!loadingFooterAdded && RestUser.getInstance().isChatHistoryAvailable() && nextPageIndex != -1L) {
            loadingFooterAdded = true;
            add(new DataChat());
        }
    }

    /**
     * Removes rows one by one so each removal is notified. chatMap is not changed, so ids seen
     * before are still skipped by addAll.
     */
    public void clear() {
        loadingFooterAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public HashMap<String, DataChat> getChats() {
        return chatMap;
    }

    public DataChat getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public int getItemCount() {
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row, and only while the footer flag is set, uses the loading layout.
        // Anything added after the footer would push it off the end.
        return (position == chatList.size() - 1 && loadingFooterAdded) ? LOADING : ITEM;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ChatHistoryViewHolder) {
            ChatHistoryViewHolder chatHistoryholder = (ChatHistoryViewHolder) holder;
            DataChat chat = chatList.get(position);

            if (chat != null) {

                // Every avatar and presence property is set in both branches because holders are
                // reused across chats.
                if (chat.getIsGroup()) {
                    chatHistoryholder.avatarImage.setImageResource(R.drawable.ic_avatar_conference);
                    chatHistoryholder.presenceImage.setVisibility(View.GONE);
                } else {
                    chatHistoryholder.presenceImage.setVisibility(View.VISIBLE);
                    int userPresence = ChatViewState.Companion.setResourceForPresence(chat);
                    // A presence lookup of -1 falls back to the away icon.
                    chatHistoryholder.presenceImage.setImageResource((userPresence == -1) ? R.drawable.ic_presence_away : userPresence);
                    String profileImage = ChatViewState.Companion.setImage(chat, chatHistoryholder.presenceImage.getContext());
                    RequestManager requestManager = GlideApp.with(chatHistoryholder.presenceImage.getContext());
                    // An empty image address skips Glide and shows the default avatar.
                    if (!TextUtils.isEmpty(profileImage)) {
                        requestManager
                                .load(profileImage)
                                .placeholder(R.drawable.ic_avatar_single)
                                .fallback(R.drawable.ic_avatar_single)
                                .error(R.drawable.ic_avatar_single)
                                .circleCrop()
                                .into(chatHistoryholder.avatarImage);
                    } else {
                        chatHistoryholder.avatarImage.setImageResource(R.drawable.ic_avatar_single);
                    }
                }

                String lastMessage = chat.getMessageDisplay(chatHistoryholder.lastMessageText.getContext());
                chatHistoryholder.lastMessageText.setText(lastMessage);
                // A last message equal, ignoring case, to the localized "deleted" text is shown at
                // 12sp in the lighter colour. All other text gets 14sp and the darker colour. Both
                // branches set all three properties so a recycled row does not keep the other
                // style.
                if (!chatHistoryholder.lastMessageText.getContext().getString(R.string.message_deleted).equalsIgnoreCase(lastMessage)) {
                    chatHistoryholder.lastMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    chatHistoryholder.lastMessageText.setTypeface(chatHistoryholder.lastMessageText.getTypeface(), Typeface.NORMAL);
                    chatHistoryholder.lastMessageText.setTextColor(ContextCompat.getColor(chatHistoryholder.lastMessageText.getContext(), R.color.charcoal50));
                } else {
                    chatHistoryholder.lastMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    chatHistoryholder.lastMessageText.setTypeface(chatHistoryholder.lastMessageText.getTypeface(), Typeface.NORMAL);
                    chatHistoryholder.lastMessageText.setTextColor(ContextCompat.getColor(chatHistoryholder.lastMessageText.getContext(), R.color.charcoal25));
                }
                // Chats with no non-system message get a blank date and time.
                if (chat.getLastNonSystemMessage() != null) {
                    setTimestamps(chatHistoryholder, chat.getLastNonSystemMessage().getTimestamp());
                } else {
                    setTimestamps(chatHistoryholder, 0);
                }

                String displayTitle = chat.getChatDisplayTitle(chatHistoryholder.senderText.getContext());
                chatHistoryholder.senderText.setText(displayTitle);


                if (chat.isUnread()) {
                    chatHistoryholder.activeChatIcon.setVisibility(View.VISIBLE);
                    chatHistoryholder.unreadCounter.setVisibility(View.VISIBLE);
                    // For example, 3 unread messages show as " (3)".
                    chatHistoryholder.unreadCounter.setText(" (" + chat.getUnreadMessages() + ")");
                } else {
                    // INVISIBLE keeps the icon's space so the text does not shift, while the
                    // counter is removed entirely.
                    chatHistoryholder.activeChatIcon.setVisibility(View.INVISIBLE);
                    chatHistoryholder.unreadCounter.setVisibility(View.GONE);
                }

            }
        } else if (holder instanceof ChatHistoryListAdapter.FooterViewHolder) {
            ChatHistoryListAdapter.FooterViewHolder footerViewHolder = (ChatHistoryListAdapter.FooterViewHolder) holder;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {

            case LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_view, parent, false);
                viewHolder = new ChatHistoryListAdapter.FooterViewHolder(view);
                break;

            case ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_history_item, parent, false);
                viewHolder = new ChatHistoryViewHolder(view);
                break;
        }
        return viewHolder;

    }

    public void remove(DataChat story) {
        int position = chatList.indexOf(story);
        if (position > -1) {
            chatList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Assumes the footer is still the last item. The flag is cleared before the row is removed.
     */
    public void removeLoadingFooter() {
        if (loadingFooterAdded && chatList.size() > 0) {
            loadingFooterAdded = false;

            int position = chatList.size() - 1;
            DataChat item = getItem(position);

            if (item != null) {
                chatList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static final class ChatHistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView activeChatIcon;
        public TextView lastMessageText;
        public TextView senderText;
        public TextView unreadCounter;
        public TextView dateText;
        public TextView timeText;
        public ImageView avatarImage;
        public ImageView presenceImage;

        ChatHistoryViewHolder(View itemView) {
            super(itemView);
            activeChatIcon = itemView.findViewById(R.id.ivActiveChat);
            lastMessageText = itemView.findViewById(R.id.etLastMessage);
            senderText = itemView.findViewById(R.id.etSender);
            unreadCounter = itemView.findViewById(R.id.counter);
            dateText = itemView.findViewById(R.id.etDate);
            timeText = itemView.findViewById(R.id.etTime);
            avatarImage = itemView.findViewById(R.id.chatAvatar);
            presenceImage = itemView.findViewById(R.id.chatPresence);
        }
    }


}
