package com.jalnoren.collections;

import androidx.annotation.Nullable;

import com.jalnoren.IComparer;
import com.jalnoren.IMatcher;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableListElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A basic list that uses Vector internally.
 * The list doesn't end with a 'null' entry.
 */
public class ArrayList {

	/**
	 * Backing store, also exposed by getVector(); changes made through that Vector bypass subclass
	 * notifications.
	 */
	Vector items;

	public ArrayList() {
		super();
		items = new Vector();
	}

	public ArrayList(int capacity) {
		super();
		items = new Vector(capacity);
	}

	/**
	 * Returns the first index of an equal element, which is the new position unless an equal one
	 * was already present.
	 */
	public int add(Object anItem) {
		items.addElement(anItem);
		return items.indexOf(anItem);
	}

	/**
	 * Utility method to search a match in the array. An IMatcher is provided to
	 * discover the match
	 * 
	 * @param anItemToMatch
	 *            the item searched in the list
	 * @param anIMatcherInstance
	 *            the matcher instance
	 * @return the index of the item in the list or -1 if not found
	 */
	private int indexOfMatch(Object anItemToMatch, IMatcher anIMatcherInstance)
	{
		int count = items.size();
		for (int j = 0; j < count; j++)
		{
			Object e = items.elementAt(j);
			if (anIMatcherInstance.match(e, anItemToMatch))
			{
				return j;
			}
		}
		return -1;
	}

	/**
	 * Utility method to search the index of an item in the array.
	 * 
	 * @param anItemToMatch
	 *            the item searched in the list
	 * @return the index of the item in the list or -1 if not found
	 */
	int indexOfItem(Object anItemToMatch)
	{
		return items.indexOf(anItemToMatch);
	}

	/**
	 * Inserts before the first element that is equal or greater, so ascending order is kept and a
	 * new item precedes its equals.
	 */
	int addSorted(Object anItem, IComparer aComparator) {
		int count = items.size();
		for (int j = 0; j < count; j++) {
			Object e = items.elementAt(j);
			int compRes = aComparator.compare(anItem, e);
			if (compRes <= 0) {
				items.insertElementAt(anItem, j);
				return items.indexOf(anItem);
			}
		}
		items.addElement(anItem);
		return items.indexOf(anItem);
	}

	public void clear() {
		// Removes one by one through removeAt so an overriding subclass sees each removal.
		while (getCount() > 0)
			removeAt(0);
	}

	public boolean contains(Object anObject) {
		return indexOfItem(anObject) >= 0;
	}

	@Nullable
	public Object elementAtIndex(int anIndex) {
		// An out-of-range index yields null instead of throwing, same as a stored null.
		try {
			return items.elementAt(anIndex);
		} catch (Exception e) {
			return null;
		}
	}

	public int getCount() {
		return items.size();
	}

	public Enumeration getEnumerator() {
		return new ItemEnumerator(this);
	}

	public Vector getVector() {
		return items;
	}

	public boolean remove(Object anItem) {
		return items.removeElement(anItem);
	}

	void removeAt(int anIndex) {
		items.removeElementAt(anIndex);
	}

	public void sort(IComparer theComparer) {
		final int total = getCount();
		// Each pass moves the least remaining element to index j, so [3,1,2] becomes [1,2,3], the
		// ascending order that addSorted keeps.
		for (int j = 0; j < total; j = j + 1) {
			Object elem = items.elementAt(j);
			int max = j + 1;
			for (int k = max; k < total; k = k + 1) {
				Object elem2 = items.elementAt(k);
				int compRes = theComparer.compare(elem, elem2);
				if (compRes > 0) // elem2 should be instead of elem
				{
					// Removing at k and inserting at j shifts j..k-1 right by one, so index k+1 is
					// still the next unvisited element.
					items.removeElementAt(k);
					items.insertElementAt(elem2, j);
					elem = elem2;
				}
			}
		}
	}

	/**
	 * You have before a call to this method an array containing some items
	 * sorted in the order defined by <i>aComparator</i>. If the given item
	 * belongs to this array, we have to update the array including the new
	 * item. This is the purpose of this method. If we can find the item (using
	 * the <i>matcher</i>), an update is performed if possible. If not, we
	 * simply do a sort, anyway.
	 * 
	 * @param anItem
	 * @param aMatcher
	 * @param aComparer
	 */
	@SuppressWarnings("boxing")
	void updateItem(Object anItem, IMatcher aMatcher, IComparer aComparer) {
		int total = getCount();
		for (int j = 0; j < total; j++) {
			Object elem = items.elementAt(j);
			// After a match the list isn't re-sorted; an item with no match is not inserted, only
			// a sort is done.
			if (aMatcher.match(anItem, elem)) {
				if (elem instanceof SoapSerializable) {
					((SoapSerializable) elem).update((SoapSerializable) anItem);
				} else {
					items.removeElementAt(j);
					items.insertElementAt(anItem, j);
				}
				return;
			}
		}

		// Maybe not sorted due to new item added and old item destroyed?
		if (aComparer != null)
			sort(aComparer);
	}

	/**
	 * We have a vector of items from the server. We try to update the current
	 * list instead of setting the new items list. Each item in the current
	 * list is matched with the ones from the server and the list is laid out
	 * like the given vector. Items not in the new list are removed from
	 * the current one. The new items not matching any item in our list are added
	 * (sorted if necessary).
	 * 
	 * @param aNewVector
	 * @param anMatcherInstance
	 * @param aComparatorInstance
	 */
	public void updateItems(Vector aNewVector, IMatcher anMatcherInstance,
			IComparer aComparatorInstance) {
		int existingTotal = getCount();
		boolean[] recycledArray = null;
		// With an empty list the array stays null; the loops below never index it then.
		if (existingTotal > 0) {
			recycledArray = new boolean[existingTotal];
			for (int j = 0; j < existingTotal; j++)
				recycledArray[j] = false;
		}
		int newTotal = aNewVector.size();
		Vector toBeAdded = new Vector();
		for (int j = 0; j < newTotal; j++) {
			Object newElem = aNewVector.elementAt(j);
			Object oldElem = null;
			int existingIdx = -1;

			for (int k = 0; k < existingTotal; k++) {
				oldElem = items.elementAt(k);
				if (anMatcherInstance.match(oldElem, newElem)) {
					existingIdx = k;
					break;
				}
				// Reset so oldElem != null below means a match was found; two new elements
				// matching the same old one both update it.
				oldElem = null;
			}
			if (oldElem != null) {
				recycledArray[existingIdx] = true;
				if (oldElem instanceof SoapSerializableListElement
						&& newElem instanceof SoapSerializableListElement) {
					SoapSerializable oldSerializable = ((SoapSerializableListElement) oldElem)
							.getObject();
					oldSerializable.update(((SoapSerializableListElement) newElem).getObject());
				} else if (oldElem instanceof SoapSerializable
						&& newElem instanceof SoapSerializable)
					((SoapSerializable) oldElem).update((SoapSerializable) newElem);
				else {
					// Replaced in place so indices recorded in recycledArray stay valid.
					items.removeElementAt(existingIdx);
					items.insertElementAt(newElem, existingIdx);
				}
			}
			else
				toBeAdded.addElement(newElem);
		}

		// At this point we may have some old objects to throw away.
		for (int j = existingTotal - 1; j >= 0; j--)
			if (!recycledArray[j])
				items.removeElementAt(j);

		if (aComparatorInstance != null) {
			for (int j = 0; j < toBeAdded.size(); j++)
				addSorted(toBeAdded.elementAt(j), aComparatorInstance);
		} else {
			for (int j = 0; j < toBeAdded.size(); j++)
				add(toBeAdded.elementAt(j));
		}
		if (aComparatorInstance == null) {
			// If no sort is performed, the new items were appended at the end,
			// so the list is reordered to follow the order of the new vector.
			int total = aNewVector.size();
			for (int j = 0; j < total; j++) {
				Object newElem = aNewVector.elementAt(j);
				// Moves each matched element to index j, following aNewVector's order.
				int toIdx = indexOfMatch(newElem, anMatcherInstance);
				if (toIdx >= 0) {
					Object elem = items.elementAt(toIdx);
					items.removeElementAt(toIdx);
					items.insertElementAt(elem, j);
				}
			}
		}
	}

	public static class ItemEnumerator implements Enumeration
	{
		final ArrayList list;
		/**
		 * Index of the last returned element; the list is read live, so changes during enumeration
		 * are seen.
		 */
		int ap = -1;

		public ItemEnumerator(ArrayList argList)
		{
			list = argList;
		}

		public boolean hasMoreElements()
		{
			return list.getCount() > ap + 1;
		}

		public Object nextElement()
		{
			// Past the end this returns null rather than throwing NoSuchElementException.
			ap++;
			return list.elementAtIndex(ap);
		}
	}
}
