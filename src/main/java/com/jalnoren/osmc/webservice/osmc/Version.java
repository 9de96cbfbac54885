package com.jalnoren.osmc.webservice.osmc;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

/**
 * A client version under object type 36868, as MobileClientInfoCollection carries it. Nothing
 * reads its fields, so its descriptor lists none.
 */
public class Version extends SoapSerializable
{
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
		new SoapSerializableDescriptor( 36868, 0, new SoapPropertyInfo[]{} )
	};

	@Override
	public SoapSerializableDescriptor getDescriptor( int index )
	{
		return descriptors[index];
	}

	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new Version();
		}
	}
}
