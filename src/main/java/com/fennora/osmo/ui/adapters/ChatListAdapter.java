/*
 * Renders a list of chat messages into three row layouts (others' messages, the user's own, and
 * system notices) and reuses inflated rows through a view holder stored in each row's tag. getView
 * picks the layout from getItemViewType, then runs a fixed series of bind steps that fill text,
 * attachment, avatar, sender name, timestamp and download state. Bubble clicks, and popup-menu
 * choices made after a long click, are forwarded to a listener set with setClickListener. Public
 * download helpers let outside code update an already shown row's size text, progress bar and done
 * or error icons.
 */
package com.fennora.osmo.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.fennora.osmo.restservice.itemdata.DataChatMessage;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.util.GeneralUtils;
import com.fennora.osmo.viewstates.ChatViewState;
import com.torrovo.osmo.R;
import com.torrovo.osmo.datatypes.ChatAttachmentType;
import com.torrovo.osmo.integration.GlideApp;

import java.util.List;

import net.norrilio.webclient.protobuf.im.ChatAttachment;

public class ChatListAdapter extends ArrayAdapter<DataChatMessage> {

    /**
     * Callbacks for user actions on a message. deleteMessage, copyMessage and forwardMessage are
     * only called when a listener is set, while onMessageBubbleClick is called without that check.
     */
    public interface OnClickListener {
        void deleteMessage(String msgId);

        void copyMessage(String message);

        void forwardMessage(DataChatMessage message);

        void onMessageBubbleClick(View view, DataChatMessage message, int position);
    }

    /**
     * Row type codes returned by getItemViewType. ListView hands back a convertView only of the
     * same code, so each code maps to one layout in getView.
     */
    private final int viewTypeOther = 0;
    private final int viewTypeMine = 1;
    private final int viewTypeSystem = 2;
    private final int viewTypeExtraOne = 3;
    private final int viewTypeExtraTwo = 4;
    /**
     * The same list reference handed to the ArrayAdapter superclass, so changes made through the
     * adapter show here. It is read directly for the download-size lookups.
     */
    private List<DataChatMessage> messages;
    private OnClickListener clickListener;


    public ChatListAdapter(Context context, List<DataChatMessage> messages) {
        super(context, R.layout.chat_messages, messages);
        this.messages = messages;
    }

    /**
     * Builds the long-press menu anchored on the bubble but does not show it. The first menu item
     * is visible only for the user's own messages, and each selection goes to onMenuItemSelected
     * with this message.
     */
    private PopupMenu showPopupMenu(View view, DataChatMessage dataChatMessage, boolean isMyMessage) {
        final PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.chat_item_menu);
        popup.getMenu().getItem(0).setVisible(isMyMessage).setVisible(isMyMessage);

        popup.setOnMenuItemClickListener(menuItem -> {
            return onMenuItemSelected(dataChatMessage, view, menuItem);
        });
        return popup;
    }

    /**
     * Maps the chosen menu id to a listener call: delete passes only the message id, copy passes
     * the text from getMessage, and forward passes the whole message. Returns true in every case
     * so the popup treats the click as handled.
     */
    private boolean onMenuItemSelected(DataChatMessage dataChatMessage, View view, MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.delete_message) {
            if (clickListener != null)
                clickListener.deleteMessage(dataChatMessage.getId());
        } else if (id == R.id.copy_message) {
            if (clickListener != null)
                clickListener.copyMessage(dataChatMessage.getMessage(view.getContext()));
        } else if (id == R.id.forward_message) {
            if (clickListener != null)
                clickListener.forwardMessage(dataChatMessage);
        }
        return true;
    }

    private void onBubbleClick(DataChatMessage dataChatMessage, int postion, View view) {
        clickListener.onMessageBubbleClick(view, dataChatMessage, postion);
    }

    /**
     * Returning true consumes the long press, so no ordinary click fires on the bubble after the
     * menu opens.
     */
    private boolean onBubbleLongClick(DataChatMessage dataChatMessage, View view) {
        PopupMenu popupMenu = showPopupMenu(view, dataChatMessage, dataChatMessage.isMyMessage());
        popupMenu.show();
        return true;
    }

    /**
     * Images are loaded into the large preview through Glide, while other files show name,
     * formatted size and a type icon. Each branch sets the visibility of all four views explicitly
     * because a recycled row may still show the previous message's attachment views.
     */
    private void bindAttachment(DataChatMessage dataChatMessage, ChatMessageViewHolder holder) {
        if (holder.attachmentLayout != null) {
            if (dataChatMessage != null && dataChatMessage.getAttachment() != null) {
                if (ChatAttachmentType.Companion.isImageFileAttachment(dataChatMessage.getAttachment().getContentType())) {
                    String profileImage = InstantMessaging.getInstance().getChatAttachmentURL(holder.attachmentLayout.getContext(), dataChatMessage.getAttachment().getUrl());
                    // Loading null instead of an empty URL makes Glide show the fallback drawable.
                    // The same attachment-type icon serves as placeholder, fallback and error
                    // image, so a missing or failed image still shows the type icon.
                    GlideApp.with(getContext().getApplicationContext())
                            .load(TextUtils.isEmpty(profileImage) ? null : profileImage)
                            .placeholder(ChatViewState.Companion.getResourceForChatAttachment(dataChatMessage.getAttachment()))
                            .fallback(ChatViewState.Companion.getResourceForChatAttachment(dataChatMessage.getAttachment()))
                            .error(ChatViewState.Companion.getResourceForChatAttachment(dataChatMessage.getAttachment()))
                            .centerCrop()
                            .into(holder.attachmentImage);

                    holder.attachmentImage.setVisibility(View.VISIBLE);
                    holder.attachmentSmallImage.setVisibility(View.GONE);
                    holder.fileNameText.setVisibility(View.GONE);
                    holder.fileSizeText.setVisibility(View.GONE);
                } else {
                    holder.fileNameText.setText(dataChatMessage.getAttachment().getFileName());
                    holder.fileSizeText.setText(GeneralUtils.getBytesToHumanReadSizeString(dataChatMessage.getAttachment().getSize().doubleValue()));
                    holder.attachmentSmallImage.setImageResource(ChatViewState.Companion.getResourceForChatAttachment(dataChatMessage.getAttachment()));
                    holder.attachmentImage.setVisibility(View.GONE);
                    holder.attachmentSmallImage.setVisibility(View.VISIBLE);
                    holder.fileNameText.setVisibility(View.VISIBLE);
                    holder.fileSizeText.setVisibility(View.VISIBLE);
                }

                holder.attachmentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.attachmentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the avatar and presence icon when the previous row has the same sender, so consecutive
     * messages form one visual group. For example, rows 4 and 5 from one sender show the avatar
     * only at row 4. INVISIBLE keeps the space, so the bubbles stay aligned.
     */
    private void bindSenderAvatar(int position, DataChatMessage thisMessage, ChatMessageViewHolder holder) {
        if (holder.avatar != null) {

            // Position 0 has no previous row, so the first message always shows its avatar.
            boolean isConsecutiveMessage = this.messages.size() > position - 1 && position != 0 && getItem(position - 1) != null && thisMessage != null
                    && ChatViewState.Companion.isSameSender(thisMessage, getItem(position - 1));

            if (isConsecutiveMessage) {
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.presenceIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.avatar.setVisibility(View.VISIBLE);

                String profileImage = ChatViewState.Companion.setParticipantImage(thisMessage, holder.avatar.getContext());
                RequestManager requestManager = GlideApp.with(holder.avatar.getContext());
                if (!TextUtils.isEmpty(profileImage)) {
                    requestManager
                            .load(profileImage)
                            .placeholder(R.drawable.ic_avatar_single)
                            .fallback(R.drawable.ic_avatar_single)
                            .error(R.drawable.ic_avatar_single)
                            .circleCrop()
                            .into(holder.avatar);
                } else {
                    // Clearing cancels any pending Glide load on this recycled ImageView, so an
                    // earlier sender's picture cannot arrive later and replace the default avatar.
                    requestManager.clear(holder.avatar);
                    holder.avatar.setImageResource(R.drawable.ic_avatar_single);
                }

                holder.presenceIcon.setVisibility(View.VISIBLE);
                int userPresence = ChatViewState.Companion.setResourceForSenderPresence(thisMessage.getSender());
                // A value of -1 marks that no presence drawable was found, and the away icon is
                // used instead.
                holder.presenceIcon.setImageResource((userPresence == -1) ? R.drawable.ic_presence_away : userPresence);
            }
        }
    }

    /**
     * Deleted messages show the deleted-message string at 12sp in charcoal25 together with the
     * deletion time. Other messages with non-empty text show it at 14sp in charcoal50, and empty
     * text hides the view. Size and colour are set in both visible branches because recycled rows
     * keep the previous style.
     */
    private void bindMessageText(DataChatMessage dataChatMessage, ChatMessageViewHolder holder) {
        if (holder.messageText != null) {
            if (dataChatMessage != null && dataChatMessage.isDeleted()) {
                holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.charcoal25));
                String message = getContext().getString(R.string.message_deleted);
                holder.messageText.setText(message);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.timestampText.setText(formatTimestamp(getContext(), dataChatMessage));
            } else if (dataChatMessage != null && !dataChatMessage.isDeleted() && !TextUtils.isEmpty(dataChatMessage.getMessage(holder.messageText.getContext()))) {
                holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.charcoal50));
                holder.messageText.setText(dataChatMessage.getMessage(holder.messageText.getContext()));
                holder.messageText.setVisibility(View.VISIBLE);
            } else {
                holder.messageText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The captured position is passed back to the listener, so it receives the index this row had
     * when it was last bound.
     */
    private void bindClickListener(View view, DataChatMessage dataChatMessage, int position) {
        if (view != null) {
            view.setOnClickListener(view1 -> {
                onBubbleClick(dataChatMessage, position, view1);
            });
        }
    }

    /**
     * Builds the getDay result, a space, then the getTime result. Deleted messages use their
     * deletion time, which is stored as a string and parsed with Long.parseLong; that call throws
     * NumberFormatException if the string is not a decimal number. Other messages use the send
     * timestamp.
     */
    private String formatTimestamp(Context context, DataChatMessage thisMessage) {
        if (thisMessage.isDeleted()) {
            return ChatViewState.Companion.getDay(Long.parseLong(thisMessage.getDeletedTimeStamp()), context)
                    .concat(" ")
                    .concat(ChatViewState.Companion.getTime(Long.parseLong(thisMessage.getDeletedTimeStamp())));
        } else {
            return ChatViewState.Companion.getDay(thisMessage.getTimestamp(), context)
                    .concat(" ")
                    .concat(ChatViewState.Companion.getTime(thisMessage.getTimestamp()));
        }

    }

    /**
     * Deleted messages get no menu. Setting null removes a listener left on a recycled row by an
     * earlier message.
     */
    private void bindLongClickListener(DataChatMessage dataChatMessage, View view) {
        if (view != null) {
            if (!dataChatMessage.isDeleted()){
                view.setOnLongClickListener(view1 -> {
                    return onBubbleLongClick(dataChatMessage, view1);
                });
            } else{
                view.setOnLongClickListener(null);
            }

        }
    }

    /**
     * Only messages from others that are not system messages get a name. The own and system
     * layouts have no sender view, so holder.senderName is null there anyway.
     */
    private void bindSenderName(DataChatMessage dataChatMessage, ChatMessageViewHolder holder) {
        boolean isMyMessage = dataChatMessage != null && dataChatMessage.isMyMessage();
        if (dataChatMessage != null && !isMyMessage && !dataChatMessage.isSystemMessage()) {
            if (holder.senderName != null)
                holder.senderName.setText(dataChatMessage.getSenderDisplayName());
        }
    }

    private void bindTimestamp(DataChatMessage thisMessage, ChatMessageViewHolder holder) {
        if (holder.timestampText != null && thisMessage != null) {
            holder.timestampText.setText(formatTimestamp(holder.timestampText.getContext(), thisMessage));
        }
    }

    /**
     * Must be larger than every value getItemViewType returns (0 to 2 here), because ListView
     * sizes its recycled-view pools by this count.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * System messages take precedence over ownership, and a null item falls through to the
     * other-sender type.
     */
    @Override
    public int getItemViewType(int position) {
        DataChatMessage message = getItem(position);
        if (message != null && message.isSystemMessage()) {
            return viewTypeSystem;
        } else if (message != null && message.isMyMessage()) {
            return viewTypeMine;
        } else {
            return viewTypeOther;
        }
    }


    /**
     * Inflates a layout and fills a holder only when no recycled view is given. Views a layout
     * lacks stay null, and each bind step skips them. All bind steps then run on every call,
     * whether the row is new or recycled.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        DataChatMessage thisMessage = getItem(position);
        View layoutView;
        int type = getItemViewType(position);
        if (convertView == null) {
            ChatMessageViewHolder holder = new ChatMessageViewHolder();
            // The system layout also serves as the default for any unknown type code.
            switch (type) {
                case viewTypeMine:
                    layoutView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_element_me, parent, false);
                    holder.attachmentLayout = layoutView.findViewById(R.id.attachmentLayout);
                    holder.attachmentImage = layoutView.findViewById(R.id.chatAttachment);
                    holder.attachmentSmallImage = layoutView.findViewById(R.id.chatAttachmentSmall);
                    holder.fileNameText = layoutView.findViewById(R.id.filename);
                    holder.fileSizeText = layoutView.findViewById(R.id.size);
                    holder.downloadDoneIcon = layoutView.findViewById(R.id.downloadDone);
                    holder.bubbleLayout = layoutView.findViewById(R.id.bubble_layout);
                    break;
                case viewTypeOther:
                    layoutView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_element_other, parent, false);
                    holder.senderName = layoutView.findViewById(R.id.etSender);
                    holder.avatar = layoutView.findViewById(R.id.avatar);
                    holder.presenceIcon = layoutView.findViewById(R.id.chatPresence);
                    holder.attachmentLayout = layoutView.findViewById(R.id.attachmentLayout);
                    holder.attachmentImage = layoutView.findViewById(R.id.chatAttachment);
                    holder.attachmentSmallImage = layoutView.findViewById(R.id.chatAttachmentSmall);
                    holder.fileNameText = layoutView.findViewById(R.id.filename);
                    holder.fileSizeText = layoutView.findViewById(R.id.size);
                    holder.downloadDoneIcon = layoutView.findViewById(R.id.downloadDone);
                    holder.bubbleLayout = layoutView.findViewById(R.id.tlChat);
                    break;
                case viewTypeSystem:
                default:
                    layoutView = LayoutInflater.from(getContext()).inflate(R.layout.chat_system_message_element, parent, false);
                    holder.systemIcon = layoutView.findViewById(R.id.ivSystemNotification);
                    break;
            }
            // All three layouts are looked up for the message text and timestamp ids, so these
            // lookups sit after the switch.
            holder.messageText = layoutView.findViewById(R.id.etTextMessage);
            holder.timestampText = layoutView.findViewById(R.id.etTimestamp);
            layoutView.setTag(holder);
        } else {
            layoutView = convertView;
        }
        ChatMessageViewHolder holder = (ChatMessageViewHolder) layoutView.getTag();
        bindLongClickListener(getItem(position), holder.bubbleLayout);
        bindClickListener(holder.bubbleLayout, getItem(position), position);
        bindMessageText(thisMessage, holder);
        bindAttachment(thisMessage, holder);
        bindSenderAvatar(position, thisMessage, holder);
        bindSenderName(thisMessage, holder);

        bindTimestamp(thisMessage, holder);

        // Download icons are refreshed only for messages with an attachment, and isFileDownloaded
        // decides whether the done icon shows.
        if (thisMessage != null && thisMessage.getAttachment() != null) {
            showDownloadDone(layoutView, (thisMessage.isFileDownloaded(layoutView.getContext(), thisMessage.getAttachment())), thisMessage.getAttachment());
        }

        return layoutView;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Updates a visible row's size text during a download. A null downloadedSize restores just the
     * formatted total size; otherwise it shows downloadedSize, a slash, then the formatted total.
     * A null view, an out-of-range position or a missing attachment leaves the text unchanged.
     */
    public void setDownloadSizeProgress(View view, String downloadedSize, int messagePosition) {
        if (view != null && messagePosition >= 0 && messages != null && messagePosition < messages.size() && messages.get(messagePosition).getAttachment() != null) {
            TextView fileSizeText = view.findViewById(R.id.size);
            String fileSize = GeneralUtils.getBytesToHumanReadSizeString(messages.get(messagePosition).getAttachment().getSize().doubleValue());
            if (downloadedSize == null) {
                fileSizeText.setText(fileSize);
            } else {
                fileSizeText.setText(downloadedSize.concat("/").concat(fileSize));
            }
        }
    }

    /**
     * Shows the attachment area with the type icon, always hides the error icon, and shows the
     * done icon only when isDownloaded is true. This restores a row that showDownloadError changed
     * earlier. Each pair of views is touched only when both exist in the layout.
     */
    public void showDownloadDone(View view, boolean isDownloaded, ChatAttachment thisAttachment) {
        ImageView downloadSuccess = view.findViewById(R.id.downloadDone);
        ImageView downloadError = view.findViewById(R.id.downloadError);
        RelativeLayout attachmentLayout = view.findViewById(R.id.attachmentLayout);
        ImageView smallImage = view.findViewById(R.id.chatAttachmentSmall);

        if (attachmentLayout != null && smallImage != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            smallImage.setImageResource(ChatViewState.Companion.getResourceForChatAttachment(thisAttachment));
        }

        if (downloadSuccess != null && downloadError != null) {
            downloadError.setVisibility(View.GONE);
            if (isDownloaded) {
                downloadSuccess.setVisibility(View.VISIBLE);
            } else {
                downloadSuccess.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks a failed download by replacing the small icon with the error drawable and swapping the
     * done icon for the error icon.
     */
    public void showDownloadError(View view) {
        ImageView downloadSuccess = view.findViewById(R.id.downloadDone);
        ImageView downloadError = view.findViewById(R.id.downloadError);
        RelativeLayout attachmentLayout = view.findViewById(R.id.attachmentLayout);
        ImageView smallImage = view.findViewById(R.id.chatAttachmentSmall);

        if (attachmentLayout != null && smallImage != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            smallImage.setImageResource(R.drawable.ic_file_error);
        }

        if (downloadSuccess != null && downloadError != null) {
            downloadSuccess.setVisibility(View.GONE);
            downloadError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the progress bar, and does nothing on layouts without one.
     */
    public void showDownloadProgress(View view, boolean isProgressingUI) {
        ProgressBar downloadProgress = view.findViewById(R.id.downloadProgress);

        if (downloadProgress != null) {
            if (isProgressingUI) {
                downloadProgress.setVisibility(View.VISIBLE);
            } else {
                downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the views of one inflated row and is stored in its tag. Fields a layout does not
     * contain stay null, and the bind steps null-check the ones they need.
     */
    static final class ChatMessageViewHolder {
        public ImageView systemIcon;
        public LinearLayout bubbleLayout;
        public TextView senderName;
        public TextView messageText;
        public TextView timestampText;
        public ImageView avatar;
        public ImageView presenceIcon;
        public ImageView downloadDoneIcon;
        public RelativeLayout attachmentLayout;
        public ImageView attachmentImage;
        public ImageView attachmentSmallImage;
        public TextView fileNameText;
        public TextView fileSizeText;
    }
}
