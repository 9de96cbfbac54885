/*
 * Holds the extended result of a login as named serialized properties. These cover a token and
 * client flavor, facade version and password expiry, a message and update flag, deployment mode
 * and user id, a vector of permission strings and a zOSVR string. Its single descriptor fixes each
 * name's type and its field id, from 0 to 9. One constructor starts from an empty token and the
 * Invalid flavor. The other, like the nested Binary, loads everything from a data64 string through
 * setBinary64.
 */
package com.jalnoren.osmc.webservice.osmc;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class ExtendedLoginInfo
    extends SoapSerializable
{
    public final static String permission_DisableDeviceMgmt = "PID_DISABLE_DeviceListMgmt";

    /**
     * Each SoapPropertyInfo pairs a property name with its type and field id; the permissions
     * entry adds an item descriptor declaring that its Vector holds strings.
     */
    private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
        new SoapSerializableDescriptor( 36872, 0, new SoapPropertyInfo[]{
            new SoapPropertyInfo ("token", PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo ("clientFlavor", PropertyInfo.INTEGER_CLASS, 1),
            new SoapPropertyInfo ("facadeVersion", PropertyInfo.STRING_CLASS, 2),
            new SoapPropertyInfo ("daysUntilExpiration", PropertyInfo.LONG_CLASS, 3),
            new SoapPropertyInfo ("message", PropertyInfo.STRING_CLASS, 4),
            new SoapPropertyInfo ("clientMustUpdate", PropertyInfo.BOOLEAN_CLASS, 5),
            new SoapPropertyInfo ("deploymentMode", PropertyInfo.INTEGER_CLASS, 6),
            new SoapPropertyInfo ("symphoniaUserId", PropertyInfo.STRING_CLASS, 7),
            new SoapPropertyInfo ("permissions", PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.STRING_CLASS), 8),
            new SoapPropertyInfo ("zOSVR", PropertyInfo.STRING_CLASS, 9)
        })
    };

    public ExtendedLoginInfo()
    {
        // Seeding the token with an empty string and the flavor with Invalid (0) keeps a fresh
        // object from reporting a missing token or an undefined flavor.
        setToken( "" );
        setClientFlavor( ClientFlavor.Invalid );
    }

    public static class Binary
        extends SoapSerializableBinary
    {
        @Override
        public SoapSerializable createInstance()
        {
            return new ExtendedLoginInfo();
        }
    }

    /**
     * Integer codes stored in the clientFlavor property; Invalid is 0, which is also the fallback
     * getClientFlavor uses.
     */
    public static class ClientFlavor
    {
        public static final int Invalid = 0;
        public static final int Professional = 2;
        public static final int Team = 3;
        public static int Essential = 1;
    }

    /**
     * invalid, Professional, Team or Essential client
     */
    private void setClientFlavor( int clientFlavor )
    {
        // Private, so only this class calls it, from the default constructor.
        setPropertyByName( "clientFlavor",Integer.valueOf(clientFlavor));
    }

    public int getClientFlavor()
    {
        // Passes 0, the Invalid code, as the fallback value.
        return getIntPropertyByNameNE("clientFlavor", 0);
    }

    // number of days until password expires, -1 if not set
    public long getDaysUntilExpiration()
    {
        return getLongPropertyByNameNE("daysUntilExpiration", -1);
    }

    //general mode
    public int getDeploymentMode()
    {
        return getIntPropertyByNameNE("deploymentMode", 0);
    }

    @Override
    public SoapSerializableDescriptor getDescriptor( int index )
    {
        return descriptors[index];
    }

    // Version of Facade
    public String getFacadeVersion()
    {
        return getStringPropertyByName("facadeVersion");
    }

    // latest client version available for download
    public String getLatestClientVersion()
    {
        return getStringPropertyByName("latestClientVersion");
    }

    public String getMessage()
    {
        return getStringPropertyByName("message");
    }

    public String getOSMOData()
    {
        // Reads the zOSVR property, field 9 of the descriptor.
        return getStringPropertyByName("zOSVR");
    }

    public Vector getPermissions()
    {
        Object value = getPropertyByName("permissions");
        // Returns null both when the property is unset and when it holds something other than a
        // Vector, so callers must check before iterating.
        return (value instanceof Vector) ? (Vector) value : null;
    }

    // Stores Symphonia User ID
    public String getSymphoniaUserId()
    {
        return getStringPropertyByName("symphoniaUserId");
    }

    // login security token
    public String getToken()
    {
        return getStringPropertyByName("token");
    }

    // whether the current client must be updated before it can link to the server
    public boolean isClientMustUpdate()
    {
        return getBooleanPropertyByNameNE("clientMustUpdate");
    }

    public void setClientMustUpdate( boolean clientMustUpdate )
    {
        setPropertyByName( "clientMustUpdate", Boolean.valueOf(clientMustUpdate) );
    }

    // number of days until password expires
    public void setDaysUntilExpiration( int daysUntilExpiration )
    {
        // The int is widened and boxed as a Long to match the LONG_CLASS type declared for this
        // field, e.g. 30 is stored as 30L.
        setPropertyByName( "daysUntilExpiration", Long.valueOf(daysUntilExpiration) );
    }

    //general mode
    public void setDeploymentMode( int deploymentMode )
    {
        setPropertyByName("deploymentMode",Integer.valueOf(deploymentMode));
    }

    // Version of Facade
    public void setFacadeVersion( String facadeVersion )
    {
        setPropertyByName("facadeVersion",facadeVersion);
    }

    // latest client version available for download
    public void setLatestClientVersion( String latestClientVersion )
    {
        setPropertyByName("latestClientVersion",latestClientVersion);
    }

    public void setMessage( String message )
    {
        setPropertyByName("message",message);
    }

    public void setOSMOData( String data)
    {
        setPropertyByName("zOSVR",data);
    }

    public void setPermissions( Vector permissions )
    {
        // Stores the Vector as given; the descriptor declares its items as strings.
        setPropertyByName("permissions",permissions);
    }

    // Stores Symphonia User ID
    public void setSymphoniaUserId( String sid)
    {
        setPropertyByName("symphoniaUserId", sid);
    }

    // login security token
    public void setToken( String token )
    {
        setPropertyByName("token", token);
    }

	public ExtendedLoginInfo(String data64,int version)
	{
	        // Loads every property from the encoded data64 string and version; unlike the
	        // no-argument constructor, it does not seed the token and flavor defaults first.
	        super.setBinary64( data64, version );
	}
}
