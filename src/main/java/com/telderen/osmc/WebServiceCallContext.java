/*
 * Holds arbitrary objects in insertion order and returns the first one that is an instance of a
 * requested class, or null if none matches.
 */
package com.telderen.osmc;

import java.util.Vector;

public class WebServiceCallContext
{
  private final Vector items = new Vector();

  public WebServiceCallContext(Object pInitialItem)
  {
    items.addElement(pInitialItem);
  }

  public WebServiceCallContext(Object pItem1, Object pItem2)
  {
    items.addElement(pItem1);
    items.addElement(pItem2);
  }

  public void addItem(Object pItem)
  {
    items.addElement(pItem);
  }

  public Object getItemByType(Class pClass)
  {
    Object Item;
    int max = items.size();

    for (int i = 0; i < max; i++)
    {
      Item = items.elementAt(i);
      // The earliest-added match wins, and a null item never matches.
      if (pClass.isInstance(Item)) return Item;
    }

    return null;
  }


  public int getItemCount()
  {
    return items.size();
  }
}
