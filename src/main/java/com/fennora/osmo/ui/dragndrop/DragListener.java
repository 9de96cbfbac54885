package com.fennora.osmo.ui.dragndrop;

import android.view.View;
import android.widget.ListView;

/**
 * Follows a drag in a DragNDropListView.
 */
public interface DragListener {
    /**
     * The finger moved to x, y (in the list's coordinates) during the drag.
     */
    void onDrag(int x, int y, ListView listView);

    /**
     * The drag of itemView starts.
     */
    void onStartDrag(View itemView);

    /**
     * The drag of itemView ends.
     */
    void onStopDrag(View itemView);
}
