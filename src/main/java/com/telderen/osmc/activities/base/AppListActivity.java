package com.telderen.osmc.activities.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An AppActivity showing a list, like the framework ListActivity: the content view must hold a
 * ListView with the id android.R.id.list (and may hold an empty view android.R.id.empty).
 */
public class AppListActivity extends AppActivity {
    private ListView listView;
    private ListAdapter listAdapter;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * Called when an item of the list is clicked. Subclasses override it.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Looks the list up again after every setContentView.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        listView = findViewById(android.R.id.list);
        if (listView == null) {
            return;
        }
        View emptyView = findViewById(android.R.id.empty);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(itemClickListener);
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
}
