package com.jalnoren;

import java.util.Vector;

public class Helpers {
	
	/**
	 * Shallow copy; a null source yields an empty Vector.
	 */
	public static Vector copyVector(Vector aVector)
	{
		Vector newVec = new Vector();
		if(aVector != null)
		{
			int count = aVector.size();
			for(int j=0;j<count;j++)
				newVec.addElement(aVector.elementAt(j));
		}
		return newVec;
	}

	/**
	 * @param aSymphoniaId a UserId constructed as userPart@domainPart. Everything after the '@' is returned.
	 * @return the part after the '@', or null if there is none
	 */
	public static String getWorkingDomainFromSymphoniaId(String aSymphoniaId)
	{
		// Splits at the first '@': "a@b@c" gives "b@c".
		int idx = aSymphoniaId.indexOf('@');
		if(idx>=0)
		{
			return aSymphoniaId.substring(idx+1);
		}
		return null;
	}
	
	public static boolean isStringNullOrEmpty(String aStr)
	{
		return aStr == null || aStr.length() == 0;
	}
	
	public static String normalizeCommunicationAddress(String anAddress)
	{
		final int l = anAddress.length();
		String normalizedAddr = "";
		boolean isPrefixDone = false;
		for(int j=0;j<l;j++)
		{
			char ch = anAddress.charAt(j);
			// Any non-'0' character ends the prefix: "0049 89" gives "4989", "+0049" gives "0049".
			if(ch!='0')
				isPrefixDone = true;
			
			// leading zeroes are dropped, afterwards only digits are kept
			
			if(isPrefixDone && (ch>='0' && ch<='9'))
				normalizedAddr += ch;
		}
		return normalizedAddr;
	}
	
	public static String padStringLeft(String aString, int aLw, char aFillerChar)
	{
		String resStr = aString;
		// Never truncates: ("7", 3, '0') gives "007".
		while(resStr.length()<aLw)
			resStr = aFillerChar + resStr;
		return resStr;
	}

}
