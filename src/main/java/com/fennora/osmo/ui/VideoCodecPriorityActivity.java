/*
 * Shows the comma-separated codec names from the "video_codec" preference as a drag-and-drop list
 * for reordering. onCreate builds the list and hands it to VideoCodecPriorityAdapter. Drops are
 * forwarded to the adapter's onDrop and the views are redrawn. The drag listener hides the dragged
 * row and restores it afterward.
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
import com.fennora.osmo.ui.adapters.VideoCodecPriorityAdapter;
import com.fennora.osmo.ui.dragndrop.DragListener;
import com.fennora.osmo.ui.dragndrop.DragNDropListView;
import com.fennora.osmo.ui.dragndrop.DropListener;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoCodecPriorityActivity extends AppListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dragndroplistview);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String codecs = prefs.getString("video_codec", "");

        // Splitting "a,b" gives [a, b], and an empty preference yields one empty entry. The copy
        // into an ArrayList gives a resizable list, since Arrays.asList is fixed-size.
        String[] tokens = codecs.split(",");
        ArrayList<String> codecList = new ArrayList<>(Arrays.asList(tokens));

        setListAdapter(new VideoCodecPriorityAdapter(this, new int[]{R.layout.dragitem}, new int[]{R.id.TextView01}, codecList));

        ListView listView = getListView();

        // Listeners are attached only when the layout's list is a DragNDropListView; otherwise no
        // reordering happens.
        if (listView instanceof DragNDropListView) {
            DragNDropListView dndListView = (DragNDropListView) listView;
            dndListView.setDropListener(dropListener);
            dndListView.setDragListener(dragListener);
        }
    }

    private final DropListener dropListener = new DropListener() {
        @Override
        public void onDrop(int from, int to) {
            ListAdapter adapter = getListAdapter();
            if (adapter instanceof VideoCodecPriorityAdapter) {
                ((VideoCodecPriorityAdapter) adapter).onDrop(from, to);
                // Redraws the visible rows so they reflect the adapter's new order.
                getListView().invalidateViews();
            }
        }
    };

    private final DragListener dragListener = new DragListener() {

        // Saved in onStartDrag and restored in onStopDrag, so each start must be followed by its
        // stop.
        int previousBackgroundColor;
        final int dragBackgroundColor = 0xe0103010;

        @Override
        public void onDrag(int x, int y, ListView listView) {

        }

        @Override
        public void onStartDrag(View itemView) {
            // The row is hidden and given a fixed drag background; its ImageView01 child is hidden
            // too when present.
            itemView.setVisibility(View.INVISIBLE);
            previousBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(dragBackgroundColor);
            ImageView imageView = itemView.findViewById(R.id.ImageView01);
            if (imageView != null)
                imageView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(previousBackgroundColor);
            ImageView imageView = itemView.findViewById(R.id.ImageView01);
            if (imageView != null)
                imageView.setVisibility(View.VISIBLE);
        }

    };

}
