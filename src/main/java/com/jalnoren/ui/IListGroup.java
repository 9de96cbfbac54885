package com.jalnoren.ui;

import com.jalnoren.ILocalization;
import com.jalnoren.collections.RespondingArrayList;

import java.util.Enumeration;

/**
 * A named, expandable group of list items, such as a contact group, a named device list or a
 * conference with its users.
 */
public interface IListGroup
{
	String getName();

	String getLocalizedName(ILocalization localization);

	RespondingArrayList getItems();

	void setItems(RespondingArrayList items);

	int getItemCount();

	Enumeration getItemEnumerator();

	boolean isExpanded();

	void setExpanded(boolean expanded);

	Rectangle getExpanderRectangle();

	void setExpanderRectangle(Rectangle expanderRectangle);
}
