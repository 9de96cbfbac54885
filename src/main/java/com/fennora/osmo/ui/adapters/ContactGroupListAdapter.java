/*
 * Shows named groups of strings as an expandable list, reading each group's children from a map
 * keyed by group name. Group headers and child rows share one simple text layout and view holder.
 * A header is visible only when its group has more than one child, so a group with one entry shows
 * that child without a heading. A null group name or a missing list is treated as empty instead of
 * failing.
 */
package com.fennora.osmo.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torrovo.osmo.R;

import java.util.HashMap;
import java.util.List;

public class ContactGroupListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupNames;
    private HashMap<String, List<String>> childrenByGroup;

    public ContactGroupListAdapter(@NonNull Context context, List<String> groupNames, HashMap<String, List<String>> childrenByGroup) {
        this.context = context;
        this.groupNames = groupNames;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        String groupName = groupNames.get(groupPosition);
        if (groupName == null || childrenByGroup.get(groupName) == null) {
            return "";
        }
        List<String> children = childrenByGroup.get(groupName);
        if (children != null) {
            String child = children.get(childPosition);
            return child;
        }
        return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String contactGroupName = getChild(groupPosition, childPosition);
        ContactGroupViewHolder holder;
        View view = convertView;

        if (view == null) {
            holder = new ContactGroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.simple_text, parent, false);
            holder.textView = view.findViewById(R.id.simple_txt);
            view.setTag(holder);
        } else {
            holder = (ContactGroupViewHolder) view.getTag();
        }

        // name
        if (!TextUtils.isEmpty(contactGroupName)) {
            holder.textView.setText(contactGroupName);
        } else {
            holder.textView.setText("");
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Mirrors getChild: a null name or an absent list counts as zero children, which also
        // hides the header in getGroupView.
        String groupName = groupNames.get(groupPosition);
        if (groupName == null || childrenByGroup.get(groupName) == null) {
            return 0;
        }
        List<String> children = childrenByGroup.get(groupName);
        return children != null ? children.size() : 0;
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
        ContactGroupViewHolder holder;
        View view = convertView;

        if (view == null) {
            holder = new ContactGroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.simple_text, parent, false);
            holder.textView = view.findViewById(R.id.simple_txt);
            view.setTag(holder);
        } else {
            holder = (ContactGroupViewHolder) view.getTag();
        }

        // Example: a group with two children shows a bold header, while a group with one child or
        // none gets its header set to GONE, leaving the child listed directly. Bold, color, text
        // and visibility are all set on the visible path so a recycled view that was hidden shows
        // again.
        if (getChildrenCount(groupPosition) > 1) {
            holder.textView.setTypeface(null, Typeface.BOLD);
            holder.textView.setTextColor(context.getResources().getColor(R.color.charcoal20));
            holder.textView.setText(groupName);
            holder.textView.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setVisibility(View.GONE);
        }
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
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Holds the one text view of the shared layout, kept in the view's tag so recycled rows skip
     * the lookup.
     */
    final class ContactGroupViewHolder {
        TextView textView;
    }
}
