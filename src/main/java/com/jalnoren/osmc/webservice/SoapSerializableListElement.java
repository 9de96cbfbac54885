/*
 * Wraps a single SoapSerializable in a holder that can be replaced later; the protected
 * constructor limits creation to this package and subclasses.
 */
package com.jalnoren.osmc.webservice;

public class SoapSerializableListElement
{
  private SoapSerializable object;

  protected SoapSerializableListElement ( SoapSerializable object )
  {
    this.object = object;
  }

  public SoapSerializable getObject()
  {
    return object;
  }

  public void setObject( SoapSerializable object )
  {
    this.object = object;
  }
}
