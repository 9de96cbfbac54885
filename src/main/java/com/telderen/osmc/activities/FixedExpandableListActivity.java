package com.telderen.osmc.activities;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.telderen.osmc.activities.base.AppActivity;

/**
 * An AppActivity showing an expandable list, like the framework ExpandableListActivity, except
 * that the list's id is chosen with setListId (before setContentView) instead of being fixed to
 * android.R.id.list.
 */
public class FixedExpandableListActivity extends AppActivity implements ExpandableListView.OnChildClickListener {
    private int listId = android.R.id.list;
    private ExpandableListView listView;
    private ExpandableListAdapter listAdapter;

    public void setListId(int id) {
        listId = id;
    }

    /**
     * Looks the list up again after every setContentView.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        listView = findViewById(listId);
        if (listView == null) {
            return;
        }
        listView.setOnChildClickListener(this);
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
        }
    }

    public ExpandableListView getExpandableListView() {
        return listView;
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Called when a child of the list is clicked. Subclasses override it; false leaves the click
     * unhandled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }
}
