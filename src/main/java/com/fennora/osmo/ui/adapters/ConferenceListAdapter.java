/*
 * Builds an expandable list of conferences grouped under named headers, with per-row actions to
 * join, call, clear, remove, drop, mail and chat. getChildView binds each row: it picks the option
 * label from the conference state and from whether the app's current conference is connected, and
 * it starts a progress timer for live conferences. Tapping the more icon stores that row's
 * conference in selectedConference and opens a small menu dialog. Every menu action, its
 * confirmation dialog and the mail callback in onResponse then act on that stored conference, so
 * the menu must be opened before any of them runs.
 */
package com.fennora.osmo.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.VolleyError;
import com.fennora.osmo.IntentUtils;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.itemdata.DataConference;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.restservice.servlet.Conferencing;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.ui.fragments.ConferenceFragment;
import com.torrovo.osmo.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.norrilio.webclient.protobuf.callcontrol.ConferenceData;
import net.norrilio.webclient.protobuf.callcontrol.MailContent;
import net.norrilio.webclient.protobuf.callcontrol.Participant;

public class ConferenceListAdapter extends BaseExpandableListAdapter implements View.OnClickListener, RestResponseListener {

    private Context context;
    /**
     * Receives the chat request from the menu's chat entry; when null, that entry does nothing.
     */
    private OnClickListener chatListener;
    private List<String> groupNames;
    private HashMap<String, List<ConferenceData>> conferencesByGroup;
    /**
     * Conference last chosen through the more icon; it stays set after the menu closes and is
     * replaced on the next tap.
     */
    private ConferenceData selectedConference;
    private ConferenceFragment fragment;
    /**
     * Menu dialog from the latest showMoreDialog call; each call creates a new one and overwrites
     * this reference.
     */
    private Dialog moreDialog;

    public ConferenceListAdapter(@NonNull Context context, List<String> groupNames, HashMap<String, List<ConferenceData>> conferencesByGroup, ConferenceFragment fragment, OnClickListener listener) {
        this.context = context;
        this.groupNames = groupNames;
        this.conferencesByGroup = conferencesByGroup;
        this.fragment = fragment;
        this.chatListener = listener;
    }

    @Override
    public ConferenceData getChild(int groupPosition, int childPosition) {
        // A group with no list in the map yields an empty ConferenceData instead of null;
        // getChildrenCount reports zero children for such a group.
        final List<ConferenceData> groupChildren = conferencesByGroup.get(groupNames.get(groupPosition));
        if (groupChildren == null) {
            return new ConferenceData();
        }
        return groupChildren.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ConferenceData conference = getChild(groupPosition, childPosition);
        ConferenceViewHolder holder;
        View view = convertView;

        if (view == null) {
            holder = new ConferenceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.conference_item, parent, false);
            holder.title = (TextView) view.findViewById(R.id.conferenceTitle);
            holder.date = (TextView) view.findViewById(R.id.conferenceDate);
            holder.bridge = (TextView) view.findViewById(R.id.conferenceBridge);
            holder.pin = (TextView) view.findViewById(R.id.conferencePin);
            holder.elapsedTime = (Chronometer) view.findViewById(R.id.elapsedTime);
            holder.optionButton = (AppCompatButton) view.findViewById(R.id.conferenceOption);
            holder.elapsedTimeText = (TextView) view.findViewById(R.id.elapsedTimeText);
            holder.progress = (ProgressBar) view.findViewById(R.id.confProgress);
            holder.moreButton = (ImageView) view.findViewById(R.id.conferenceMore);
            view.setTag(holder);
        } else {
            holder = (ConferenceViewHolder) view.getTag();
        }

        // title
        if (!TextUtils.isEmpty(conference.getTitle())) {
            holder.title.setText(conference.getTitle());
        } else {
            holder.title.setText("");
        }

        // date
        if (conference.getStartTime() != null) {
            holder.date.setText(formatDateTime(conference.getStartTime()));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        // bridge
        holder.bridge.setText("");
        // The bridge text was cleared just above because a recycled row keeps its old text; the
        // first non-empty number wins, toll-free before toll before other.
        if (conference.getBridgeNumbers() != null) {
            String tollFree = conference.getBridgeNumbers().getTollfree();
            String toll = conference.getBridgeNumbers().getToll();
            String other = conference.getBridgeNumbers().getOther();
            if (!TextUtils.isEmpty(tollFree)) {
                holder.bridge.setText(tollFree.trim());
            } else if (!TextUtils.isEmpty(toll)) {
                holder.bridge.setText(toll.trim());
            } else if (!TextUtils.isEmpty(other)) {
                holder.bridge.setText(other.trim());
            }
        }

        // pin
        if (!TextUtils.isEmpty(conference.getPin())) {
            holder.pin.setText(conference.getPin());
        } else {
            holder.pin.setText("");
        }

        // option (join, clear call, call)
        holder.optionButton.setVisibility(View.VISIBLE);
        holder.optionButton.setEnabled(true);
        // A RUNNING conference always gets the join label, an ACTIVE one only while not connected,
        // and any other connected conference gets the clear label. Visibility and enabled state
        // were reset just above because the row may be recycled from one that hid or disabled the
        // button.
        if ("RUNNING".equalsIgnoreCase(conference.getState()) || ("ACTIVE".equalsIgnoreCase(conference.getState()) && !isConnectedTo(conference.getConferenceId()))) {
            holder.optionButton.setText(R.string.join);
        } else if (isConnectedTo(conference.getConferenceId())) {
            holder.optionButton.setText(R.string.clear_call_title);
        } else if ("CREATED".equalsIgnoreCase(conference.getState()) || "SCHEDULED".equalsIgnoreCase(conference.getState())) {
            holder.optionButton.setText(R.string.call);
        } else {
            holder.optionButton.setVisibility(View.GONE);
        }
        // Listeners are set on every bind so a recycled row acts on its current conference and
        // positions, not on the ones it was first built for.
        holder.optionButton.setOnClickListener(clicked -> onJoinClicked(conference, holder, clicked));

        // more
        holder.moreButton.setOnClickListener(clicked -> onMoreClicked(groupPosition, childPosition, parent, clicked));

        // timer
        if (conference.getDuration() != null && conference.getRealStartTime() != null && (
                "ACTIVE".equalsIgnoreCase(conference.getState())
                        || "RUNNING".equalsIgnoreCase(conference.getState()))) {
            // The timer runs only for live conferences with a duration and a real start time;
            // otherwise all three timer views are hidden so a recycled row shows none of them.
            startElapsedTimer(holder, conference);
        } else {
            holder.elapsedTimeText.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.elapsedTime.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * True only when the current user appears in the participant list, matched by user ID ignoring
     * case, with the moderator flag set; a null conference or list gives false.
     */
    private boolean isModeratorParticipant(ConferenceData conference) {
        if (conference != null && conference.getParticipantsList() != null) {
            for (Object obj : conference.getParticipantsList()) {
                Participant participant = (Participant) obj;
                String userId = RestUser.getInstance().getUserId();
                if (participant.getUser().getUserId().equalsIgnoreCase(userId)) {
                    if (participant.getIsModerator()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads selectedConference, so it must only run after onMoreClicked. An unmoderated
     * conference, or one created by the current user, allows joining; otherwise the user must be a
     * moderator participant.
     */
    private boolean isAllowedToJoin() {
        boolean allowed = true;
        String userId = RestUser.getInstance().getUserId();
        if (selectedConference.getIsModerated() && !selectedConference.getCreator().getUserId().equalsIgnoreCase(userId)) {
            allowed = isModeratorParticipant(selectedConference);
        }

        return allowed;
    }

    /**
     * Removal needs a conference that is neither RUNNING nor ACTIVE and a user who passes
     * isAllowedToJoin.
     */
    private boolean canRemoveSelected() {
        if ("RUNNING".equalsIgnoreCase(selectedConference.getState()) || ("ACTIVE".equalsIgnoreCase(selectedConference.getState()))) {
            return false; // can't remove live conferences
        }

        return isAllowedToJoin();
    }

    /**
     * Dropping needs a user who passes isAllowedToJoin and a conference that is live or that the
     * app is connected to.
     */
    private boolean canDropSelected() {
        String state = selectedConference.getState();
        if (!isAllowedToJoin()) {
            return false;
        }
        return isConnectedTo(selectedConference.getConferenceId()) || "RUNNING".equalsIgnoreCase(state) || "ACTIVE".equalsIgnoreCase(state);
    }

    /**
     * Compares against the single conference CallControl currently holds; true only when its ID
     * matches ignoring case and its state is CONNECTED.
     */
    private boolean isConnectedTo(String conferenceId) {
        boolean connected = false;
        DataConference conference = CallControl.getInstance().getExistingConference();
        if (conference != null && conference.getConfID() != null && conference.getConfID().equalsIgnoreCase(conferenceId)) {
            connected = "CONNECTED".equalsIgnoreCase(conference.getState());
        }
        return connected;
    }

    private void onJoinClicked(ConferenceData conference, ConferenceViewHolder holder, View view) {
        // Connection is checked before state, so clicking a connected row always clears the call.
        if (isConnectedTo(conference.getConferenceId())) {
            Conferencing.getInstance().clearCall();
        } else if ("CREATED".equalsIgnoreCase(conference.getState()) || "SCHEDULED".equalsIgnoreCase(conference.getState())) {
            // A conference that is only CREATED or SCHEDULED can be started only by a moderator
            // participant; others get an explanatory dialog and no request is sent.
            if (!isModeratorParticipant(conference)) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.user_cant_start_conference)
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
            } else {
                CallControl.getInstance().joinConference(conference.getConferenceId());
            }
        } else {
            CallControl.getInstance().joinConference(conference.getConferenceId());
        }
        // The button is disabled after every click, the refused case included, and is enabled
        // again only when getChildView binds the row again.
        holder.optionButton.setEnabled(false);
    }

    private void onMoreClicked(int groupPosition, int childPosition, ViewGroup parent, View view) {
        // Records the chosen conference before the menu is built, because the visibility checks in
        // showMoreDialog read it.
        selectedConference = getChild(groupPosition, childPosition);
        showMoreDialog(parent);
    }

    private void showMoreDialog(ViewGroup parent) {
        moreDialog = new Dialog(context);
        moreDialog.setCanceledOnTouchOutside(true);
        View menuView = LayoutInflater.from(context).inflate(R.layout.conference_more, parent, false);
        moreDialog.setContentView(menuView);
        Window dlgWin = moreDialog.getWindow();
        if (dlgWin != null) {
            WindowManager.LayoutParams lp = dlgWin.getAttributes();
            // The menu sits at the right edge with no dimming of the list behind it.
            lp.dimAmount = 0.0f;
            lp.gravity = Gravity.RIGHT;
            dlgWin.setAttributes(lp);
            dlgWin.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }
        TextView chatGroup = menuView.findViewById(R.id.chatGroup);
        TextView mailNotif = menuView.findViewById(R.id.mailNotif);
        TextView mailPin = menuView.findViewById(R.id.mailPin);
        TextView removeConf = menuView.findViewById(R.id.removeConf);
        TextView dropConf = menuView.findViewById(R.id.dropConf);

        // All five entries share this adapter's onClick, which tells them apart by view ID.
        chatGroup.setOnClickListener(this);
        mailNotif.setOnClickListener(this);
        mailPin.setOnClickListener(this);
        removeConf.setOnClickListener(this);
        // Remove and drop are hidden when their checks fail; the chat and mail entries are always
        // shown.
        if (!canRemoveSelected()) {
            removeConf.setVisibility(View.GONE);
        }
        dropConf.setOnClickListener(this);
        if (!canDropSelected()) {
            dropConf.setVisibility(View.GONE);
        }
        showMoreDialogIfNeeded();
    }

    /**
     * Positive-button handlers for the confirmations built in onClick; they read
     * selectedConference at the moment of the tap.
     */
    private void removeSelectedConference(DialogInterface dialog, int id) {
        Conferencing.getInstance().removeConference(selectedConference.getConferenceId());
    }

    private void dropSelectedConference(DialogInterface dialog, int id) {
        CallControl.getInstance().dropConference(selectedConference.getConferenceId());
    }

    private void dismissMoreDialog() {
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }

    private void sendPinMail() {
        if (selectedConference != null) {
            // true is passed here for the PIN mail and false in sendNotificationMail; the mail
            // text arrives later through onResponse.
            CallControl.getInstance().conferenceMailContent(selectedConference.getConferenceId(), true, this);
        }
    }

    private void sendNotificationMail() {
        if (selectedConference != null) {
            CallControl.getInstance().conferenceMailContent(selectedConference.getConferenceId(), false, this);
        }
    }

    /**
     * Duration is in minutes. The start comes from startTime in milliseconds when present and
     * otherwise from realStartTime in seconds, and the progress bar is shown only in the first
     * case.
     */
    private void startElapsedTimer(ConferenceViewHolder holder, ConferenceData conference) {
        holder.elapsedTimeText.setVisibility(View.VISIBLE);
        holder.elapsedTime.setVisibility(View.VISIBLE);
        // A duration of 30 gives 30 × 60 × 1000 = 1,800,000 ms, which also becomes the progress
        // bar maximum.
        int duration = conference.getDuration().intValue() * 60 * 1000;
        long endTime;
        long start;
        if (conference.getStartTime() != null) {
            holder.progress.setVisibility(View.VISIBLE);
            endTime = conference.getStartTime() + duration; // startTime is in milliseconds
            start = conference.getStartTime();
        } else {
            holder.progress.setVisibility(View.GONE);
            endTime = conference.getRealStartTime().intValue() * 1000L + duration; // realStartTime is in seconds
            start = conference.getRealStartTime().intValue() * 1000L;
        }

        // an end time already in the past is replaced by one counted from now
        long timerEnd = endTime - System.currentTimeMillis() < 0 ? System.currentTimeMillis() + duration : endTime;

        // Example: start 10:00, duration 30 minutes, now 10:12 gives end 10:30 and elapsed 720,000
        // ms. The chronometer base is set that far back so it shows 12:00, and the first tick sets
        // progress to 1,800,000 − 1,080,000 = 720,000. At 10:45 the end has passed, so the timer
        // end becomes 11:15 and progress starts again near zero.
        long elapsed = System.currentTimeMillis() - start;
        // A start of zero makes the chronometer count from now instead of from the epoch.
        if (start == 0) {
            holder.elapsedTime.setBase(SystemClock.elapsedRealtime());
        } else {
            holder.elapsedTime.setBase(SystemClock.elapsedRealtime() - elapsed);
        }
        holder.progress.setMax(duration);
        holder.elapsedTime.start();

        // Each bind sets a fresh listener with its own timerEnd, replacing the previous one on
        // this Chronometer; once the end is reached, progress is pinned full and the chronometer
        // stops.
        holder.elapsedTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            int lastRemaining = 0;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (System.currentTimeMillis() >= timerEnd) {
                    holder.progress.setProgress(duration);
                    holder.elapsedTime.stop();
                } else {
                    lastRemaining = (int) (timerEnd - System.currentTimeMillis());
                    holder.progress.setProgress(duration - lastRemaining);
                }
            }
        });
    }

    /**
     * Shows the menu only when one exists and is not already on screen.
     */
    private void showMoreDialogIfNeeded() {
        if (moreDialog != null && !moreDialog.isShowing()) {
            moreDialog.show();
        }
    }

    static final class ConferenceViewHolder {
        TextView title;
        TextView date;
        TextView bridge;
        TextView pin;
        Chronometer elapsedTime;
        TextView elapsedTimeText;
        ProgressBar progress;
        AppCompatButton optionButton;
        ImageView moreButton;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final List<ConferenceData> groupChildren = conferencesByGroup.get(groupNames.get(groupPosition));
        return groupChildren == null ? 0 : groupChildren.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.conference_group_header, parent, false);
        }

        ImageView groupImage = view.findViewById(R.id.conf_img);
        ImageView dropArrow = view.findViewById(R.id.drop_arrow);
        dropArrow.setSelected(isExpanded);
        // Header icons are chosen by comparing the group name, ignoring case, with the localized
        // persistent and scheduled strings; any other name gets the generic circle.
        if (groupName.equalsIgnoreCase(this.context.getString(R.string.persistent))) {
            groupImage.setImageResource(R.drawable.ic_general_persistent);
        } else if (groupName.equalsIgnoreCase(this.context.getString(R.string.scheduled))) {
            groupImage.setImageResource(R.drawable.ic_general_sceduled);
        } else {
            groupImage.setImageResource(R.drawable.conference_circle);
        }

        TextView groupTxt = view.findViewById(R.id.conf_txt);
        groupTxt.setTypeface(null, Typeface.BOLD);
        groupTxt.setText(groupName);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chatGroup:
                // Chat is offered only when instant messaging is enabled for this context and a
                // listener was given.
                if (RestConstants.isIMEnabled(context) && chatListener != null) {
                    chatListener.prepareChat(selectedConference);
                }
                break;
            case R.id.mailNotif:
                sendNotificationMail();
                break;
            case R.id.mailPin:
                sendPinMail();
                break;
            case R.id.removeConf:
                if (selectedConference != null) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.remove_conference_confirmation)
                            .setPositiveButton(R.string.Remove, this::removeSelectedConference)
                            .setNegativeButton(R.string.Cancel, null)
                            .show();
                }
                break;
            case R.id.dropConf:
                if (selectedConference != null) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.drop_conference_confirmation)
                            .setPositiveButton(R.string.yes, this::dropSelectedConference)
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
                break;
            default:
                break;
        }
        // Runs for every ID, so any tap in the menu closes it; the remove and drop confirmations
        // are separate dialogs and stay open.
        dismissMoreDialog();
    }

    /**
     * Callback through which the menu's chat entry hands the selected conference to the listener
     * given in the constructor.
     */
    public interface OnClickListener {
        void prepareChat(ConferenceData conference);
    }

    @Override
    public void onResponse(@NonNull RestResponse restResponse) {
        // Only MailContent responses are handled. Body lines are joined with newlines and passed
        // with the subject to an email intent, and only while the fragment is still added.
        Object content = restResponse.getResponseContent();
        if (content instanceof MailContent) {
            MailContent mail = (MailContent) content;
            String msg = TextUtils.join("\n", mail.getBodyList());
            String subject = mail.getSubject();
            if (fragment.isAdded()) {
                IntentUtils.sendEmail(context, null, msg, subject);
            }
        }
    }

    @Override
    public boolean onErrorResponse(@NonNull VolleyError volleyError) {
        return false;
    }

    /**
     * Uses a calendar in the default locale and appends a 24-hour HH:mm time after the date,
     * separated by a space.
     */
    private String formatDateTime(long milliseconds) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(milliseconds);
        String time = DateFormat.format("HH:mm", c).toString();
        return DateFormat.format("dd.MM.yyyyy", c).toString() + " " + time;
    }
}
