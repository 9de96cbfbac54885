package com.jalnoren.collections;

import com.jalnoren.IComparer;
import com.jalnoren.IMatcher;

import java.util.Vector;

/**
 * A list sending notification for each added item of for a full reloading.
 * It's not a thread safe class.
 * The list doesn't end with a 'null' entry.
 */
@SuppressWarnings("boxing")
public class RespondingArrayList extends ArrayList
{
	public interface Listener
	{
		void onDataUpdated(RespondingArrayList aList);

		void onItemAdded(int anIndex,Object anItem,RespondingArrayList aList);

		void onItemRemoved(int anIndex,Object anItem,RespondingArrayList aList);
	}
	
	private final Vector listeners = new Vector();
	private int imDepth;

	private void notifyItemAdded(int idx,Object anItem)
	{
		int count = listeners.size();
		for(int j=0;j<count;j++)
			((Listener)listeners.elementAt(j)).onItemAdded(idx,anItem,this);
	}

	@Override
	public int add(Object anItem)
	{
		// Called by the inherited updateItems too, so each added item is announced inside the
		// batch.
		int idx = super.add(anItem);
		notifyItemAdded(idx,anItem);
		return idx;
	}

	@Override
	public int addSorted(Object anItem,IComparer aComparator)
	{
		int idx = super.addSorted(anItem,aComparator);
		notifyItemAdded(idx,anItem);
		return idx;
	}

	/** 
	 * Starts a batch update. Batches may be nested; the matching endUpdate of the
	 * outermost batch sends a single onDataUpdated notification.
	 */
	public void beginUpdate()
	{
		imDepth++;
	}

	public void endUpdate()
	{
		imDepth--;
		// Clamps to zero, so an unmatched endUpdate still notifies; begin, begin, end, end
		// notifies only once, at the last end.
		if(imDepth<=0)
		{
			onDataUpdated();
			imDepth = 0;
		}
	}

	public void onDataUpdated()
	{
		int count = listeners.size();
		for(int j=0;j<count;j++)
			((Listener)listeners.elementAt(j)).onDataUpdated(this);
	}

	public void onItemRemoved(int anIndex,Object anItem)
	{
		int count = listeners.size();
		for(int j=0;j<count;j++)
			((Listener)listeners.elementAt(j)).onItemRemoved(anIndex,anItem,this);
	}

	@Override
	public boolean remove(Object anItem)
	{
		int idx = super.indexOfItem(anItem);
		if(idx<0) return false;
		// The index is taken first because removal shifts later elements.
		super.remove(anItem);
		onItemRemoved(idx,anItem);
		return true;
	}

	@Override
	public void removeAt(int anIndex)
	{
		Object theItem = super.elementAtIndex(anIndex);
		// An invalid index throws here, before any listener is called.
		super.removeAt(anIndex);
		onItemRemoved(anIndex,theItem);
	}
	
	/**
	 *  We remove the last <i>numberToRemove</i> items from the list.
	 * @param numberToRemove
	 */
	public void removeLastElements(int numberToRemove)
	{
		beginUpdate();
		int total = items.size();
		
		// With 5 items, removing 3 starts at 2; removing 8 clamps to all 5; a negative count
		// removes nothing.
		int startPos = total - numberToRemove;
		
		if (startPos < 0)
		{
			startPos = 0;
			numberToRemove = total;
		}
		// Removes directly on the Vector, so no onItemRemoved is sent; listeners get only
		// onDataUpdated at endUpdate.
		for (int j = 0; j < numberToRemove; j++)
			items.removeElementAt(startPos);
		endUpdate();
	}

	/**
	 * @param anItem
	 * @param aMatcher
	 * @param aComparer
	 * @see ArrayList#updateItem(Object, IMatcher, IComparer)
	 */
	@Override
	public void updateItem(Object anItem, IMatcher aMatcher, IComparer aComparer) {
		beginUpdate();
		super.updateItem(anItem, aMatcher, aComparer);
		endUpdate();
	}

	/**
	 * @param aNewVector
	 * @param anMatcherInstance
	 * @param aComparatorInstance
	 * @see ArrayList#updateItems(Vector, IMatcher, IComparer)
	 */
	@Override
	public void updateItems(Vector aNewVector, IMatcher anMatcherInstance,
			IComparer aComparatorInstance) {
		beginUpdate();
		super.updateItems(aNewVector, anMatcherInstance, aComparatorInstance);
		endUpdate();
	}
}
