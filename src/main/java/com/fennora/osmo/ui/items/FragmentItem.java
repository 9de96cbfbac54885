/*
 * Mutable holder for one tab page: title, Fragment, optional tag, position, tab icon view and
 * header drawable; the public constructor chains to the package-private one, then sets tag.
 */
package com.fennora.osmo.ui.items;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.fennora.osmo.ui.TabIconCustomView;

public class FragmentItem {

	public String title;

	public String tag;

	public int position;

	public Fragment fragment;

	public TabIconCustomView customView;

	public Drawable headerDrawable;

	FragmentItem(String title, Fragment fragment) {
		this.title = title;
		this.fragment = fragment;
	}

	public FragmentItem(String title, Fragment fragment, String tag) {
		this(title, fragment);
		this.tag = tag;
	}

}
