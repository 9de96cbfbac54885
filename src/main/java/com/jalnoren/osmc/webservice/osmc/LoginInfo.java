/*
 * Holds a login result as named serialized properties matched to an eight-entry descriptor. The
 * entries are token, flavor, facade version, password expiry, message, update flag, deployment
 * mode and user id, and the numeric getters pass fallbacks for unset values. A Binary subclass
 * rebuilds an instance from a data64 string, and the second constructor loads the same encoding
 * directly. getOSMOData reads no stored property.
 */
package com.jalnoren.osmc.webservice.osmc;

import com.telderen.osmc.LogToFile;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.fenbedex.serialization.PropertyInfo;

public class LoginInfo
    extends SoapSerializable
{
    /**
     * Field ids run from 0 to 7 in array order; unlike ExtendedLoginInfo there is no permissions
     * or zOSVR entry, and the type code differs.
     */
    private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
        new SoapSerializableDescriptor( 36866, 0, new SoapPropertyInfo[]{
            new SoapPropertyInfo ("token", PropertyInfo.STRING_CLASS, 0),
            new SoapPropertyInfo ("clientFlavor", PropertyInfo.INTEGER_CLASS, 1),
            new SoapPropertyInfo ("facadeVersion", PropertyInfo.STRING_CLASS, 2),
            new SoapPropertyInfo ("daysUntilExpiration", PropertyInfo.LONG_CLASS, 3),
            new SoapPropertyInfo ("message", PropertyInfo.STRING_CLASS, 4),
            new SoapPropertyInfo ("clientMustUpdate", PropertyInfo.BOOLEAN_CLASS, 5),
            new SoapPropertyInfo ("deploymentMode", PropertyInfo.INTEGER_CLASS, 6),
            new SoapPropertyInfo ("symphoniaUserId", PropertyInfo.STRING_CLASS, 7)
        })
    };

    public LoginInfo()
    {
        // Defaults keep the token non-null and the flavor at Invalid (0) until real values are set
        // or deserialized.
        setToken( "" );
        setClientFlavor( ClientFlavor.Invalid );
    }

    public static class Binary
        extends SoapSerializableBinary
    {
        @Override
        public SoapSerializable createInstance()
        {
            return new LoginInfo();
        }
    }

    /**
     * Integer codes stored in clientFlavor; 0 is Invalid, which is also getClientFlavor's
     * fallback.
     */
    public static class ClientFlavor
    {
        public static final int Invalid = 0;
        public static int Professional = 2;
        public static int Team = 3;
        public static int Essential = 1;
    }

	/**
     * invalid, Professional, Team or Essential client
     */
    public int getClientFlavor()
    {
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

    // Encodes a fixed sample data set; the encoded result is not used and an empty string is returned
    public String getOSMOData()
    {
    	// The charset is given by name, so the checked UnsupportedEncodingException must be caught
    	// even though Java always supports UTF-8.
    	try {
    		URLEncoder.encode("<zGCDR><zdFQN>+15550100123</zdFQN><zoSID>5550123</zoSID><zoFQN>5550123</zoFQN>" +
    				"<zvMD>31151</zvMD><mWO>false</mWO><zompwd>PASSWORD</zompwd><zvMGNF>+15550100456</zvMGNF>" +
    				"<zcSE>jane.doe@mail.example</zcSE><zmSV>V1.0</zmSV>" +
    				"<zsl><zsbc>203.0.113.10:65060</zsbc></zsl><zlTLS><zsbc>203.0.113.10:65061</zsbc></zlTLS>" +
    				"<zsrv><n1v4>172.20.34.65</n1v4><n1v6>fd01:172:20:34::75</n1v6>" +
    				"<n2v4>172.20.34.165</n2v4><n2v6>fd01:172:20:34::175</n2v6></zsrv>" +
    				"<zqosm><ztp>DSCP</ztp><zval>46</zval></zqosm>" +
    				"<zqoss><ztp>DSCP</ztp><zval>40</zval></zqoss>" +
    				"<zeWMM>true</zeWMM><zwCPL>ISAC,PCMU,PCMA,G722,iLBC</zwCPL><zoTLS>0</zoTLS><zsTLS>0</zsTLS>" +
    				"<zmSMO>RtpOnly</zmSMO><zmSMS>RtpOnly</zmSMS><zoV>V5.00.01.ALL.11_0023E06</zoV>" +
    				"<zsofl><cF/><sST/><zTOH/></zsofl></zGCDR>", "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		// On that failure it logs at level 4 under the method's name and still returns the
    		// empty string below.
    		LogToFile.write( 4, "getOSMOData", "UnsupportedEncodingException" );
    	}
    	return "";
    }
    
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

    /**
     * invalid, Professional, Team or Essential client
     */
    public void setClientFlavor( int clientFlavor )
    {
        // Public here, unlike the private setter in ExtendedLoginInfo, so callers can change the
        // flavor after construction.
        setPropertyByName("clientFlavor",Integer.valueOf(clientFlavor));
    }

    public void setClientMustUpdate( boolean clientMustUpdate )
    {
        setPropertyByName("clientMustUpdate",Boolean.valueOf(clientMustUpdate));
    }

    // number of days until password expires
    public void setDaysUntilExpiration( int daysUntilExpiration )
    {
        // Widened to long and boxed as a Long to match the descriptor's LONG_CLASS type; 90
        // becomes 90L.
        setPropertyByName("daysUntilExpiration", Long.valueOf(daysUntilExpiration));
    }

    //general mode
    public void setDeploymentMode( int deploymentMode )
    {
        setPropertyByName("deploymentMode", Integer.valueOf(deploymentMode));
    }

    // Version of Facade
    public void setFacadeVersion( String facadeVersion )
    {
        setPropertyByName("facadeVersion", facadeVersion);
    }

    // latest client version available for download
    public void setLatestClientVersion( String latestClientVersion )
    {
        setPropertyByName("latestClientVersion", latestClientVersion);
    }

    public void setMessage( String message )
    {
        setPropertyByName("message", message);
    }

    // Stores Symphonia User ID
    public void setSymphoniaUserId( String sid )
    {
        setPropertyByName("symphoniaUserId", sid);
    }

    // login security token
    public void setToken( String token )
    {
        setPropertyByName("token", token);
    }

	public LoginInfo(String data64,int version)
	{
	        // Fills every property from the encoded string, without the empty-token and
	        // Invalid-flavor defaults of the no-argument constructor.
	        super.setBinary64( data64, version );
	}
}
