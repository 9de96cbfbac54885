/*
 * Represents a phone entry as a Communication64 with name, value and normalizedValue string
 * properties, loadable from a Base64 string or created empty through the Binary factory. Every
 * instance shows the same fixed icon, fetched from the Resources singleton. toString yields the
 * inherited name, so list displays show it.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.Resources;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.ui.Image;

import org.fenbedex.serialization.PropertyInfo;

public class Phone64 extends Communication64
{
	/**
	 * A subclass with no members of its own that behaves exactly like Phone64.
	 */
	public static class CallInDummy extends Phone64
	{}
	
	/**
	 * Constant type-name strings for phone entries.
	 */
	public static class TypeName
	{
		public static final String Business = "Business";
		public static final String Home     = "Home";
		public static final String Mobile   = "Mobile";
	}
	
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
			return new Phone64();
		}
	}
	
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		new SoapSerializableDescriptor(12314, 0, new SoapPropertyInfo[]
		{
			new SoapPropertyInfo("name",            PropertyInfo.STRING_CLASS,               0),
			new SoapPropertyInfo("value",           PropertyInfo.STRING_CLASS,               1),
			new SoapPropertyInfo("normalizedValue", PropertyInfo.STRING_CLASS, 2)
		})
	};
	
	
	
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}
	
	private String getIconPath()
	{
		return "Images/CommunicationType/Phone.png";
	}
	
	/**
	 * The icon path is fixed, so the result depends only on what Resources returns for that path.
	 */
	public Image getIcon()
	{
		String iconPath = getIconPath();
		
		if (iconPath == null)
		{
			return null;
		}
		
		return Resources.getInstance().getImage(iconPath);    
	}
	
	public Phone64()
	{}

	/**
	 * Loads through the inherited setBinary64 and does not keep its success flag.
	 */
	public Phone64(String binary64, int descriptorId)
	{
		super.setBinary64(binary64, descriptorId);
	}
	
	public String toString()
	{
		return getName();
	}
}
