/*
 * Shows an ordered list of codec names in a drag-and-drop list and saves each new order. The
 * adapter holds the caller's list by reference. getView binds one name per row. onDrop moves an
 * entry, writes the whole order to the default shared preferences as one comma-separated string,
 * and then asks the running service to reload it.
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

import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.dragndrop.DropListener;

import java.util.ArrayList;

public final class CodecPriorityAdapter extends BaseAdapter implements DropListener{
	
	static class CodecPriorityViewHolder{
        TextView label;
    }

	private Context context;
	private LayoutInflater inflater;
	
	private int[] itemIds;
	private int[] layoutIds;
	private ArrayList<String> codecs;
	
	public CodecPriorityAdapter(Context context, ArrayList<String> codecs) {
		configure(context, new int[]{android.R.layout.simple_list_item_1}, new int[]{android.R.id.text1}, codecs);
	}
	
	public CodecPriorityAdapter(Context context, int[] layoutIds, int[] itemIds, ArrayList<String> codecs) {
		configure(context, layoutIds, itemIds, codecs);
	}
	
	/**
	 * Only the first entry of layoutIds and itemIds is ever read, by getView; the short
	 * constructor supplies the platform's one-line list item and its text view.
	 */
	private void configure(Context context, int[] layoutIds, int[] itemIds, ArrayList<String> codecs) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.itemIds = itemIds;
		this.layoutIds = layoutIds;
		this.codecs = codecs;
	}

	@Override
	public int getCount() {
		return codecs.size();
	}

	@Override
	public String getItem(int index) {
		return codecs.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		CodecPriorityViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(layoutIds[0], null);
			holder = new CodecPriorityViewHolder();
			holder.label = view.findViewById(itemIds[0]);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CodecPriorityViewHolder)view.getTag();
		}
		String codec = codecs.get(position);
		holder.label.setText(codec);
		return view;
	}

	@Override
	public void onDrop(int from, int to) {
		// Remove-then-insert moves one entry: for [A, B, C] with from 0 and to 2, removing A gives
		// [B, C] and adding at 2 gives [B, C, A], stored as "B,C,A". Because the list is shared,
		// the caller sees the new order too.
		String codec = codecs.get(from);
		codecs.remove(from);
		codecs.add(to, codec);
		String codecString = TextUtils.join(",", codecs);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("media_cfg_wifi_codec", codecString);
		// commit writes synchronously before returning, so the stored string is already in place
		// when updateWifiCodecs runs below.
		editor.commit();
		Log.d("[CodecPriorityAdapter]", "onDrop() - wifiCodes: "+codecString);
		if (OsmoService.isOn()) {
			OsmoService.sip.updateWifiCodecs();
		}
	}
}
