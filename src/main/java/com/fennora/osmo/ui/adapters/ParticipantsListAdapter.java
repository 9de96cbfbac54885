/*
 * Shows the participants of one conference in a RecyclerView, one row each with name, a moderator
 * label and whether the participant calls in or is called out. Tapping a row's arrow opens a popup
 * anchored to it; picking the other mode changes that participant and sends the whole
 * conferenceData to the server through Conferencing.editConferenceData, with this adapter as the
 * response listener. A successful reply carrying ConferenceData replaces conferenceData, the
 * participant list and the count together, then refreshes all rows. Error replies are not handled
 * and return false.
 */
package com.fennora.osmo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.servlet.Conferencing;
import com.torrovo.osmo.R;

import java.util.List;

import net.norrilio.webclient.protobuf.callcontrol.ConferenceData;
import net.norrilio.webclient.protobuf.callcontrol.Participant;

public class ParticipantsListAdapter extends RecyclerView.Adapter<ParticipantsListAdapter.ParticipantViewHolder> implements RestResponseListener {
    private ConferenceData conferenceData;
    private List<Participant> participants;
    /**
     * Kept separately from participants so getItemCount need not read the list; it is only correct
     * while it is updated together with that list.
     */
    private int itemCount;
    private Context context;
    /**
     * Holds only the most recently created popup; dismissPopup can close that one and no earlier
     * instance.
     */
    private PopupWindow popupWindow;

    public ParticipantsListAdapter(Context context, List<Participant> participantsList, ConferenceData conferenceData) {
        this.participants = participantsList;
        this.context = context;
        // getItemCount reports this size, taken here and again when onResponse replaces the list.
        this.itemCount = participantsList.size();
        this.conferenceData = conferenceData;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so a participant's id changes whenever the list order
        // changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type keeps RecyclerView from reusing one position's
        // row holder at another position; onCreateViewHolder ignores the type and always inflates
        // the same layout.
        return position;
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_conference_contact, parent, false);
        return new ParticipantViewHolder(view);
    }

    private void showDialInPopup(final Participant participant, View view) {
        // A new popup is built on every tap, replacing the field's reference, and its two choices
        // are bound to the participant of the row that was tapped.
        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setBackgroundDrawable(null);

        // Inflate the custom layout
        View layout = LayoutInflater.from(this.context).inflate(R.layout.call_in, null);

        // Set the content view to the popup window
        this.popupWindow.setContentView(layout);

        TextView callInTextView = layout.findViewById(R.id.callIn);
        TextView callOutTextView = layout.findViewById(R.id.callOut);

        // Focusable so the popup receives touch and key input while shown, rather than passing it
        // to the list underneath.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        callInTextView.setOnClickListener(v -> onCallInClicked(view, participant, v));
        callOutTextView.setOnClickListener(v -> onCallOutClicked(view, participant, v));

        showPopupAt(view);
    }

    private void dismissPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    private void updateDialIn(Context context, Participant participant, boolean dialIn) {
        // A request is sent only when the choice differs from the current mode; choosing the
        // current mode just closes the popup. The full conferenceData is sent, which is expected
        // to contain this participant.
        if (participant.getDialIn() != dialIn) {
            participant.setDialIn(dialIn);
            Conferencing.getInstance().editConferenceData(conferenceData.getConferenceId(), conferenceData, this);
        }
        dismissPopup();
    }

    private void onCallInClicked(View view, Participant participant, View callInTextView) {
        updateDialIn(view.getContext(), participant, true);
    }

    private void onCallOutClicked(View view, Participant participant, View callOutTextView) {
        updateDialIn(view.getContext(), participant, false);
    }

    private void showPopupForParticipant(Participant participant, View view) {
        showDialInPopup(participant, view);
    }

    private void showPopupAt(View view) {
        // The window is freshly created before each call, so the isShowing guard only matters if
        // this is reached twice for the same window; showAsDropDown places it below the anchor.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        Participant participant = participants.get(position);

        // When the display name is null the name view keeps whatever text it already had.
        if (participant.getUser().getDisplay() != null)
            holder.nameText.setText(participant.getUser().getDisplay());

        if (participant.getIsModerator()) {
            holder.moderatorText.setText(R.string.moderator);
            holder.moderatorText.setVisibility(View.VISIBLE);
        } else
            holder.moderatorText.setVisibility(8);

        if (participant.getDialIn()){
            holder.callTypeText.setText(R.string.call_in);
        } else {
            holder.callTypeText.setText(R.string.call_out);
        }


        // The lambda captures the participant bound here, and v is the arrow itself, which becomes
        // the popup's anchor.
        holder.dropArrow.setOnClickListener(v -> showPopupForParticipant(participant, v));
    }

    static final class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        TextView moderatorText , callTypeText;
        ImageView dropArrow;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.contactName);
            moderatorText = itemView.findViewById(R.id.isModerator);
            callTypeText = itemView.findViewById(R.id.callIn);
            dropArrow = itemView.findViewById(R.id.drop_arrow);
        }
    }

    @Override
    public boolean onErrorResponse(@NonNull VolleyError error) {
        // Returning false leaves the error unhandled here; the local dial-in change already made
        // on the participant stays in place.
        return false;
    }

    @Override
    public void onResponse(@NonNull RestResponse response) {
        Object content = response.getResponseContent();
        // Replies whose content is not ConferenceData are ignored, leaving the current list and
        // count unchanged.
        if (content instanceof ConferenceData) {
            ConferenceData conferenceData = (ConferenceData) content;
            Log.d("[ParticipantsListAdapter]", "onResponse: " + conferenceData.getConferenceId() + " "+ conferenceData.getTitle());
            this.conferenceData = conferenceData;
            participants = conferenceData.getParticipantsList();
            // The count is refreshed together with the list, before notifyDataSetChanged, so
            // RecyclerView never sees a count that disagrees with the list.
            itemCount = participants.size();
            notifyDataSetChanged();
        }
    }
}
