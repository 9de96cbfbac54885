/*
 * Lists video codec names in priority order and lets a drag-and-drop list reorder them. onDrop
 * moves the dragged name, stores the new order as a comma-joined string under "video_codec" in the
 * default shared preferences, and, if OsmoService is on, asks its sip object to update video
 * codecs. The list passed to the constructor is held and changed in place.
 */
package com.fennora.osmo.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.dragndrop.DropListener;

import java.util.ArrayList;

public final class VideoCodecPriorityAdapter extends BaseAdapter implements DropListener {
    static class CodecViewHolder {
        TextView textView;
    }

    private LayoutInflater inflater;
    /**
     * Only the first entry of this array and of textViewIds is read, so every row uses the same
     * layout and text view.
     */
    private int[] layoutIds;
    private int[] textViewIds;
    private ArrayList<String> items;
    Context context;

    public VideoCodecPriorityAdapter(Context context, ArrayList<String> items) {
        initialize(context, new int[]{android.R.layout.simple_list_item_1}, new int[]{android.R.id.text1}, items);
    }

    public VideoCodecPriorityAdapter(Context context, int[] layoutArray, int[] textViewIds, ArrayList<String> items) {
        initialize(context, layoutArray, textViewIds, items);
    }

    private void initialize(Context context, int[] layoutArray, int[] textViewIds, ArrayList<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.textViewIds = textViewIds;
        this.layoutIds = layoutArray;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public String getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CodecViewHolder holder;
        // A recycled row already carries its holder in its tag, so the text view lookup runs only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutIds[0], null);
            holder = new CodecViewHolder();
            holder.textView = (TextView) convertView.findViewById(this.textViewIds[0]);
            convertView.setTag(holder);
        } else {
            holder = (CodecViewHolder) convertView.getTag();
        }
        holder.textView.setText(this.items.get(position));
        return convertView;
    }

    public void onDrop(int from, int to) {
        // The item is read before removal and then inserted at the target; for [A, B, C] and
        // onDrop(0, 2), A is taken, the list becomes [B, C], and A is inserted at index 2, giving
        // [B, C, A].
        String item = this.items.get(from);
        this.items.remove(from);
        this.items.add(to, item);
        // The saved value is the whole new order, e.g. "B,C,A" for the example above.
        String codec = TextUtils.join(",", this.items);
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        prefsEditor.putString("video_codec", codec);
        // commit writes synchronously, so the new order is already stored when updateVideoCodecs
        // is called below.
        prefsEditor.commit();
        if (OsmoService.isOn()) {
            OsmoService.sip.updateVideoCodecs();
        }
    }
}
