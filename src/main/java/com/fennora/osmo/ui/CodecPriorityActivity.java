/*
 * Lets the user reorder the Wi-Fi codec priority list by drag and drop. The list is read once in
 * onCreate from the comma-separated media_cfg_wifi_codec preference: "A,B,C" gives three rows, and
 * an empty or missing value gives one empty row. Drag callbacks hide and highlight the moved row
 * while it is held. Drop callbacks pass the move to the CodecPriorityAdapter and redraw the list.
 * Both listeners are attached only when the content view's list is a DragNDropListView.
 */
package com.fennora.osmo.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telderen.osmc.activities.base.AppListActivity;
import com.fennora.osmo.ui.adapters.CodecPriorityAdapter;
import com.fennora.osmo.ui.dragndrop.DragListener;
import com.fennora.osmo.ui.dragndrop.DragNDropListView;
import com.fennora.osmo.ui.dragndrop.DropListener;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CodecPriorityActivity extends AppListActivity {
    private final DropListener dropListener = new DropListener() {
        @Override
        public void onDrop(int from, int to) {
            // The adapter type is checked before casting, so a different adapter simply ignores
            // drops.
            ListAdapter adapter = getListAdapter();
            if (adapter instanceof CodecPriorityAdapter) {
                ((CodecPriorityAdapter) adapter).onDrop(from, to);
                // Redraws the visible rows so they show the reordered data.
                getListView().invalidateViews();
            }
        }
    };
    private final DragListener dragListener = new DragListener() {
        // Holds the row's colour between start and stop, so only one drag can be tracked at a
        // time.
        int savedBackgroundColor;
        final int highlightColor = -535810032;

        @Override
        public void onDrag(int x, int y, ListView listview) {
        }

        @Override
        public void onStartDrag(View itemView) {
            // The row is hidden along with its icon while dragged. onStopDrag reverses each step,
            // restoring the saved colour.
            itemView.setVisibility(View.INVISIBLE);
            savedBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(highlightColor);
            ImageView imageView = itemView.findViewById(R.id.ImageView01);
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(savedBackgroundColor);
            ImageView imageView = itemView.findViewById(R.id.ImageView01);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.dragndroplistview);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // split drops trailing empty strings, so "A,B," gives two rows, while "A,,B" keeps an
        // empty middle row.
        String[] codecPriorityList = pref.getString("media_cfg_wifi_codec","").split(",");
        ArrayList<String> codecList = new ArrayList<>(Arrays.asList(codecPriorityList));
        // The list is copied into an ArrayList because the adapter reorders it, and Arrays.asList
        // gives a fixed-size list.
        setListAdapter(new CodecPriorityAdapter(this,
                new int[]{R.layout.dragitem},
                new int[]{R.id.TextView01}, codecList));
        ListView lv = getListView();
        if (lv instanceof DragNDropListView) {
            DragNDropListView dndListView = (DragNDropListView) lv;
            dndListView.setDropListener(dropListener);
            dndListView.setDragListener(dragListener);
        }
    }
}
