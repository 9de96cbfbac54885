/*
 * Builds a fixed set of six tab pages (call history, contacts, chat, conferences, user, settings)
 * and serves them to a ViewPager through a FragmentStatePagerAdapter. The constructor fills
 * fragmentItems in actual-index order 0 to 5, and every pager-facing method first maps the pager
 * position through tabPosition before indexing that list. Page count, position mapping and change
 * detection all come from tabPosition. When hasTabConditionsChanged reports a change,
 * notifyDataSetChanged combined with getItemPosition returning POSITION_NONE makes the pager
 * discard every page and call getItem again.
 */
package com.fennora.osmo.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fennora.osmo.ui.TabIconCustomView;
import com.fennora.osmo.ui.fragments.CallHistoryFragment;
import com.fennora.osmo.ui.fragments.ChatHistoryFragment;
import com.fennora.osmo.ui.fragments.ConferenceFragment;
import com.fennora.osmo.ui.fragments.ContactsGroupsFragment;
import com.fennora.osmo.ui.fragments.Settings;
import com.fennora.osmo.ui.fragments.UserPreferencesFragment;
import com.fennora.osmo.ui.items.FragmentItem;
import com.fennora.osmo.ui.items.TabPosition;
import com.torrovo.osmo.R;

import java.util.ArrayList;

public class MyTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps pager positions to indexes in fragmentItems and back; getCount also takes the page
     * count from it, so the list and this mapping must agree on index meaning.
     */
    private TabPosition tabPosition = new TabPosition();
    /**
     * Holds one item per tab, stored at the index equal to the item's own position field (0 to 5),
     * which getFragmentItem relies on when it indexes by actual position.
     */
    private ArrayList<FragmentItem> fragmentItems = new ArrayList<>();

    public MyTabPagerAdapter(Context context, FragmentManager fm) {
        // With this behavior only the visible page's fragment reaches the resumed state;
        // neighbouring pages the adapter keeps alive stay started but not resumed.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Filled here rather than lazily so getFragmentItem and getPageTitle work before the pager
        // asks for any page.
        populateTabs(context, fragmentItems);
    }

    public int getActualPosition(int pagerPosition) {
        return tabPosition.getActualPosition(pagerPosition);
    }

    @Override
    public int getCount() {
        return tabPosition.COUNT;
    }

    /**
     * When the mapping reports a change, the pager is told to refresh; because getItemPosition
     * answers POSITION_NONE, every existing page is dropped and rebuilt under the new mapping.
     */
    public boolean hasTabConditionsChanged(Context context) {
        boolean changed = tabPosition.hasTabConditionsChanged(context);
        if (changed) {
            notifyDataSetChanged();
        }
        return changed;
    }

    private TabIconCustomView createTabView(Context context, @DrawableRes int iconId, String contentDescription) {
        // The inflated root of image_view_header is cast directly, so that layout's root view must
        // be a TabIconCustomView.
        TabIconCustomView iconView = (TabIconCustomView) View.inflate(context, R.layout.image_view_header, null);
        iconView.setImageResource(iconId);
        iconView.setContentDescription(contentDescription);
        return iconView;
    }

    /**
     * Each block builds one tab with its title, fragment, tag, icon view and header drawable; the
     * position value written on each item is what createFragment later switches on, so the block
     * order, the position numbers and the switch cases must stay aligned.
     */
    private void populateTabs(Context context, ArrayList<FragmentItem> fragmentItems) {
        Fragment fragment;
        FragmentItem fragmentItem;

        fragment = new CallHistoryFragment();
        fragmentItem = new FragmentItem(context.getString(R.string.CallHistory), fragment, "callhistory_fragment");
        fragmentItem.position = 0;
        fragmentItem.customView = createTabView(context, R.drawable.ic_tab_journal, fragmentItem.title);
        fragmentItem.headerDrawable = ContextCompat.getDrawable(context,R.drawable.call_history_header);
        fragmentItems.add(fragmentItem);

        fragment = new ContactsGroupsFragment();
        fragmentItem = new FragmentItem(context.getString(R.string.Contacts), fragment, "group_fragment");
        fragmentItem.position = 1;
        fragmentItem.customView = createTabView(context, R.drawable.ic_tab_contacts, fragmentItem.title);
        fragmentItem.headerDrawable = ContextCompat.getDrawable(context,R.drawable.contacts_header);
        fragmentItems.add(fragmentItem);

        fragment = new ChatHistoryFragment();
        fragmentItem = new FragmentItem(context.getString(R.string.chat), fragment, "chat_history_fragment");
        fragmentItem.position = 2;
        fragmentItem.customView = createTabView(context, R.drawable.ic_tab_chat_history, fragmentItem.title);
        fragmentItem.headerDrawable = ContextCompat.getDrawable(context,R.drawable.chat_history_header);
        fragmentItems.add(fragmentItem);

        fragment = new ConferenceFragment();
        fragmentItem = new FragmentItem(context.getString(R.string.ConferenceListTab), fragment, "conference_fragment");
        fragmentItem.position = 3;
        fragmentItem.customView = createTabView(context, R.drawable.ic_tab_conference, fragmentItem.title);
        fragmentItem.headerDrawable = ContextCompat.getDrawable(context,R.drawable.conferences_header);
        fragmentItems.add(fragmentItem);

        fragment = new UserPreferencesFragment();
        fragmentItem = new FragmentItem(context.getString(R.string.User), fragment, "user_preference_fragment");
        fragmentItem.position = 4;
        fragmentItem.customView = createTabView(context, R.drawable.ic_tab_presence, fragmentItem.title);
        fragmentItem.headerDrawable = ContextCompat.getDrawable(context,R.drawable.user_header);
        fragmentItems.add(fragmentItem);

        fragment = new Settings();
        fragmentItem = new FragmentItem(context.getString(R.string.Settings), fragment, "settings_fragment");
        fragmentItem.position = 5;
        fragmentItem.customView = createTabView(context, R.drawable.ic_tab_settings, fragmentItem.title);
        fragmentItem.headerDrawable = ContextCompat.getDrawable(context,R.drawable.settings_header);
        fragmentItems.add(fragmentItem);
    }

    public FragmentItem getFragmentItem(int pagerPosition) {
        // Pager positions can differ from list indexes, so the list is read at the mapped index;
        // for example, if the mapping sends pager position 2 to index 3, the conference item is
        // returned.
        int trueIndex = tabPosition.getActualPosition(pagerPosition);
        FragmentItem fragmentItem = fragmentItems.get(trueIndex);
        return fragmentItem;
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // This always returns a new fragment of the type created in populateTabs for this tab and
        // keeps it in the tab's item, so callers of getFragmentItem reach the fragment shown.
        FragmentItem fragmentItem = getFragmentItem(position);
        // The item's own position, not the pager position, picks the fragment type, so the right
        // kind is built even when the mapping reorders tabs.
        fragmentItem.fragment = createFragment(fragmentItem.position);
        return fragmentItem.fragment;
    }

    /**
     * Indexes 0 to 4 map to their tabs, and every other value, including 5, falls through to
     * Settings.
     */
    private Fragment createFragment(int index) {
        switch (index) {
            case 0: return new CallHistoryFragment();
            case 1: return new ContactsGroupsFragment();
            case 2: return new ChatHistoryFragment();
            case 3: return new ConferenceFragment();
            case 4: return new UserPreferencesFragment();
            default: return new Settings();
        }
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // Declares every page stale on each data-set change, so notifyDataSetChanged always
        // rebuilds all pages instead of reusing fragments whose tab may have moved.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        FragmentItem fragmentItem = getFragmentItem(position);
        // The two leading spaces reserve room for the icon: the span replaces the first space, and
        // the second separates the icon from the title, so "Chat" becomes an icon followed by "
        // Chat".
        SpannableString spannableString = new SpannableString("  " + fragmentItem.title);
        // ImageSpan draws the drawable at its bounds, so without this the header icon would have
        // empty bounds and not be drawn; the drawable is shared by the item, so its bounds are
        // reset on each call.
        fragmentItem.headerDrawable.setBounds(0, 0, fragmentItem.headerDrawable.getIntrinsicWidth(), fragmentItem.headerDrawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(fragmentItem.headerDrawable, ImageSpan.ALIGN_BOTTOM);
        // The span covers exactly the first character, so the image stands in for that leading
        // space.
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public int getVisiblePosition(int position) {
        return tabPosition.getVisiblePosition(position);
    }

    /**
     * Unlike hasTabConditionsChanged, this only reports the result and does not refresh the pager;
     * any refresh is left to the caller.
     */
    public boolean hasVisibilityWithSettingsChanged(Context context) {
        boolean changed = tabPosition.hasVisibilityWithSettingsChanged(context);
        return changed;
    }
}
