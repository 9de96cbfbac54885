/*
 * Supplies two constant service name strings; neither method reads any state.
 */
package com.jalnoren;

public abstract class Config_Android {
	
	public static String getOSMCServiceURL()
	{
		return "OSMCService";
	}
	
	public static String getUserManagementServiceURL()
	{
		return "UserService";
	}
	
}
