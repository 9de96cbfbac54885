/*
 * Base for the Binary wrappers, which hold an object as a data64 string plus a version.
 * createObject turns that pair into a fresh instance from the subclass's createInstance, loaded
 * through setBinary64. Its single descriptor lists data64 as field 0 and version as field 1.
 */
package com.jalnoren.osmc.webservice;

import org.fenbedex.serialization.PropertyInfo;

public abstract class SoapSerializableBinary extends SoapSerializable
{
    private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
        new SoapSerializableDescriptor( 0, 0, new SoapPropertyInfo[]{
            new SoapPropertyInfo ("data64", PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo ("version", PropertyInfo.INTEGER_CLASS, 1)
        })
    };

	public SoapSerializable createObject()
    {
		// The instance must exist before setBinary64 can load the current data64 and version into
		// it.
		final SoapSerializable ret = createInstance();
		ret.setBinary64( getData64(), getVersion() );
		return ret;
    }

    protected abstract SoapSerializable createInstance();

	public String getData64()
    {
        return (String) getPropertyByName("data64");
    }

	@Override
	public SoapSerializableDescriptor getDescriptor(int i)
    {
        return descriptors[i];
    }

    public int getVersion()
    {
        // Passes 0 as the fallback value for the version.
        return getIntPropertyByNameNE("version", 0 );
    }

	public void setData64( final String data64, Integer version)
    {
	    setPropertyByName( "data64", data64 );
	    setPropertyByName( "version", version );
	}

	public void setVersion( int version )
	{
	    setPropertyByName( "version", Integer.valueOf( version ) );
	}
}
