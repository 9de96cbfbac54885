/*
 * Queues SOAP web-service requests and runs them one at a time on a background worker thread, then
 * hands each result to a listener through the UC engine. Callers put ServiceRequest entries into
 * the shared requestQueue through the AddRequest overloads. RequestWorkerThread repeatedly takes
 * the entry with the smallest priority value and, when the logged-in user's token is older than 50
 * minutes, renews it or logs in again. It then sends the request through invokeSoap to the
 * synchronized callMethod, which builds a SOAP 1.1 envelope on one shared HttpTransportSE and
 * turns call failures into WebServiceError results. Initialize must run for anything to be
 * processed. The base URL must be set before requests are added, because ServiceRequest reads it
 * when it is built, and results are delivered only while a UC engine is set.
 */
package com.telderen.osmc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.ui.OsmoService;
import com.jalnoren.Config_Android;
import com.jalnoren.collections.ArrayList;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.osmc.ExtendedLoginInfo;
import com.jalnoren.osmc.webservice.osmc.LoginInfo;
import com.jalnoren.osmc.webservice.osmc.MobileClientInfoCollection;
import com.jalnoren.osmc.webservice.osmc.PlatformInfo;
import com.jalnoren.osmc.webservice.osmc.Version;
import com.jalnoren.osmc.webservice.user.Device;
import com.jalnoren.osmc.webservice.user.DeviceList;
import com.jalnoren.osmc.webservice.user.User;
import com.jalnoren.osmc.webservice.user.UserIdentity;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Vector;

import javax.net.ssl.SSLException;

import org.fenbedex.SoapFault;
import org.fenbedex.serialization.SoapObject;
import org.fenbedex.serialization.SoapPrimitive;
import org.fenbedex.serialization.SoapSerializationEnvelope;
import org.fenbedex.transport.HttpTransportSE;

public class WebService
{
	/**
	 * Holds the pending ServiceRequest objects. Every reader and writer, including the worker
	 * thread, synchronizes on this list itself. Insertion order matters only when priorities tie,
	 * because the worker keeps the first entry with the lowest value.
	 */
	private final static ArrayList requestQueue = new ArrayList();

	/**
	 * The single worker that consumes requestQueue. It is null until Initialize or
	 * setRequestWorkerThread assigns it.
	 */
	private static RequestWorkerThread requestWorkerThread = null;
	private static UCEngine ucEngine = null;
	public static Handler mHandler = null;
	private static boolean logout = false;
	private static String baseURL = null;
	private static String versionstring = null;

	/**
	 * One transport is shared by every call. callMethod creates it when it is null, reuses and
	 * resets it otherwise, and sets it to null after any error so the next call builds a fresh
	 * one. cancelCurrentCall reads it from other threads without taking the class lock.
	 */
	private static HttpTransportSE httpTransport = null;
	/**
	 * Set by cancelCurrentCall and cleared just before each transport call. callMethod checks it
	 * after the call returns or is interrupted, and then reports the call as canceled instead of
	 * using the response.
	 */
	private static boolean cancelled = false;
	/**
	 * A one-shot switch for SSL failures. The first SSLException clears it, triggers a SOAP UC
	 * login and returns an error carrying the [HIDE_EXCEPTION] marker. Later SSL failures are
	 * reported with the plain message. Nothing in this class sets it back to true.
	 */
	public static boolean retrySSL = true;

	/**
	 * Receives the outcome of a queued request. ID is the request id, result is a String, another
	 * response object, a WebServiceError or null, and tag is the request's data object.
	 */
	public interface Listener
	{
		void onServiceCallFinished(int ID, Object result, Object tag);
	}

	/**
	 * A name/value pair that callMethod adds to the SOAP request as a property, in array order,
	 * after any authStatement.
	 */
	public static class Parameter
	{
		final String name;
		final Object value;

		public Parameter(String name, Object value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public Object getValue()
		{
			return value;
		}
	}

    @SuppressWarnings("unused")
	public static class ServiceID
	{
		public static final int Contact = 0x01;
		public static final int User = 0x02;
		public static final int Presence = 0x03;
		public static final int Workgroup = 0x04;
		public static final int VirtualConference = 0x05;
		public static final int BCom = 0x06;
		public static final int Journal = 0x07;
		public static final int Rule = 0x08;
		public static final int OSMC = 0x09;
		public static final int ContactList = 0x0A;
		public static final int Session = 0x0B;
		public static final int InstantMessaging = 0x0C;
	}

    @SuppressWarnings("unused")
	public static class ServiceCallbackID
	{
		public static final int FindContactByName = 2;
		public static final int AddContact = 4;
		public static final int UpdateContact = 3;
		public static final int RemoveContact = 5;
		public static final int FindContactsByName = 6;
		public static final int AddGroup = 8;
		public static final int UpdateGroup = 9;
		public static final int RemoveGroup = 10;
		public static final int AddContactToGroup = 11;
		public static final int RemoveContactFromGroup = 12;
		public static final int AddSymphoniaContact = 13;
		public static final int RemoveContactFromGroups = 14;
		public static final int RemoveContactFromGroupsAndAddToGroup = 15;
		public static final int GetContactList = 1;
		public static final int GetGroupList = 7;

		public static final int GetUserByIdentity = 1286;
		public static final int GetByIdentities = 1287;
		public static final int SetPreferredDevice = 1285;
		public static final int GetDeviceList = 1281;
		public static final int AddDevice = 1282;
		public static final int UpdateDevice = 1283;
		public static final int RemoveDevice = 1284;
		public static final int SetHomeTimeZone = 1288;
		public static final int SetCurrentTimeZone = 1289;
		public static final int Login = 1537;
		public static final int RenewLogin = 1538;
	   	public static final int Relogin = 1539;
		public static final int Logout = 1540;
		public static final int GetGeneralInfoCollection = 1541;
		public static final int GetLatestClientURL = 1542;
		public static final int GetEvents = 1543;
		public static final int GetPermissions = 1544;

        @SuppressWarnings("unused")
		public static final int GetPresenceStatus = 514;
        @SuppressWarnings("WeakerAccess")
		public static final int SetPresenceStatus = 513;
		public static final int GetPresenceUserStatus = 515;
		public static final int QuerySubscriberList = 516;
		public static final int GetUserLocation = 521;
		public static final int SetUserLocation = 520;
		public static final int GetUserTimeZone = 523;
		public static final int SetUserTimeZone = 522;
		public static final int GetUserFreeFormNote = 525;
		public static final int SetUserFreeFormNote = 524;
		public static final int Subscribe = 526;
		public static final int QuerySubscriptionList = 527;
		public static final int AllowSubscription = 528;
		public static final int BlockSubscription = 529;
		public static final int AcceptSubscription = 517;
		public static final int RejectSubscription = 518;

		public static final int GetJournalRecordList = 1793;
		public static final int DeleteJournalRecord = 1794;
		public static final int DeleteJournalRecords = 1795;
		public static final int DeleteJournalRecordsForDevice = 1796;

		public static final int ApiSessionOpen = 769;
		public static final int ApiSessionClose = 770;
		public static final int GetBComDelegate = 771;
		public static final int GetBComUser = 772;
		public static final int QueryActiveCalls = 774;
		public static final int Handover = 775;
		public static final int CallNumber = 773;
		public static final int BComCreateComSession = 1025;
		public static final int BComCreateCall = 1026;
		public static final int BComCallContact = 1027;
		public static final int BComCallAddress = 1028;

		public static final int FindWorkgroupsForUser = 256;
		public static final int StartWorkgroupConference = 258;
		public static final int AddWorkgroup = 260;
		public static final int RemoveWorkgroup = 259;
        @SuppressWarnings("unused")
		public static final int UpdateWorkgroup = 261;

		public static final int CreateConference = 2049;
		public static final int StartConference = 2050;
		public static final int DeleteConference = 2051;
		public static final int GetConferencesForUser = 2052;
		public static final int UpdateConference = 2053;
		public static final int UpdateConferenceUser = 2054;
		public static final int TerminateConference = 2055;
		public static final int StartContactConference = 2056;

		public static final int GetAllRuleSets = 2305;
		public static final int SetActiveRuleSet = 2306;
		public static final int DeactivateRules = 2308;
		public static final int GetActiveRuleSet = 2307;

		public static final int IMConnect = 2561;
		public static final int IMDisconnect = 2562;
		public static final int IMCreateConversation = 2563;
		public static final int IMSendMessage = 2564;
	}

	/**
	 * An immutable description of one queued call. Its URL is fixed when it is constructed, so a
	 * later setBaseURL does not affect requests that are already queued.
	 */
	static class ServiceRequest
	{
		final int id;
		final String url;
		final String methodName;
		final Parameter[] parameters;
		final Listener listener;
		final boolean timeoutEnabled;
		final Object data;
		final String extraInfo;
		final int priority;
		final boolean authRequired;

		public ServiceRequest(int id, int serviceID, String methodName, Parameter[] parameters, Listener listener, boolean timeoutEnabled, Object data, String extraInfo, int priority, boolean authRequired)
		{
			this.id = id;
			// Resolves the endpoint from the current base URL. For example, ServiceID.OSMC gives
			// the base URL followed by the OSMC service path, while ServiceID.Contact falls to the
			// default branch and gives a null URL.
			switch (serviceID)
			{
				case WebService.ServiceID.User:
					this.url = WebService.getBaseURLValue() + Config_Android.getUserManagementServiceURL();
					break;
				case WebService.ServiceID.OSMC:
                    this.url = WebService.getBaseURLValue() + Config_Android.getOSMCServiceURL();
					break;
				default:
					this.url = null;
					break;
			}

			this.methodName = methodName;
			this.parameters = parameters;
			this.listener = listener;
			this.timeoutEnabled = timeoutEnabled;
			this.data = data;
			this.extraInfo = extraInfo;
			this.priority = priority;
			this.authRequired = authRequired;
		}

		public Object getData()
		{
			return data;
		}

		public int getId()
		{
			return id;
		}

		public Listener getListener()
		{
			return listener;
		}

		public String getMethodName()
		{
			return methodName;
		}

		public Parameter[] getParameters()
		{
			return parameters;
		}

		public int getPriority()
		{
			return priority;
		}

		public String getUrl()
		{
			return url;
		}

		public boolean isAuthRequired()
		{
			return authRequired;
		}

		public boolean isTimeoutEnabled()
		{
			return timeoutEnabled;
		}
	}

	/**
	 * Starts the worker only on the first call. StopRequestThread leaves the field set, so calling
	 * Initialize again after a stop does not start a new thread unless
	 * setRequestWorkerThread(null) is called first.
	 */
	public static void Initialize()
	{
		if (requestWorkerThread == null)
		{
			requestWorkerThread = new RequestWorkerThread();
			requestWorkerThread.start();
		}

	}

	/**
	 * Only raises a flag. The worker checks it at the end of each loop pass, so a request that is
	 * running still completes and posts its callback, and an idle worker stops within about one
	 * 250 ms sleep.
	 */
	public static void StopRequestThread()
	{
		if (requestWorkerThread != null) 
		{
			requestWorkerThread.stopRequested = true;	
		}
	}
	
	static String getBaseURLValue()
	{
		return baseURL;
	}

	static ArrayList getRequestQueue()
	{
		return requestQueue;
	}

	static UCEngine getUcEngine()
	{
		return ucEngine;
	}

	// Cancels the current SOAP Call
	public static void cancelCurrentCall() {
		// Copies the field to a local because callMethod may set it to null on another thread
		// between the check and reset(). The flag is set before reset() so that callMethod sees it
		// when the interrupted call returns or throws.
		HttpTransportSE transport = httpTransport;
		if (transport != null) 
		{
			cancelled = true;
			transport.reset();
		}
	}
	
	/**
	 * Drops every queued request without calling its listener. A request the worker has already
	 * taken off the queue is not affected.
	 */
	public static void cancelPendingRequests()
	{
		synchronized (requestQueue) 
		{
			requestQueue.clear();
		}
	}

	/**
	 * The entry point the worker thread uses for both its own login calls and queued requests.
	 * createNewConnection decides the timeout that callMethod uses.
	 */
	static Object invokeSoap(String serviceURL, String methodName, Parameter[] parameters, boolean createNewConnection, boolean authRequired, boolean forceLogin)
	{
		return callMethod(serviceURL, methodName, parameters,  createNewConnection, authRequired, forceLogin);
	}

	static Object translateSoapPrimitive(SoapPrimitive primitive)
	{
		return unwrapSoapPrimitive(primitive);
	}

	/**
	 * Accepts the shapes a SOAP response can arrive in. null gives null and a String is returned
	 * as is. A SoapPrimitive must be named "string", otherwise this throws. A Vector is reduced to
	 * its first element, recursively, and an empty Vector or any other type gives null. For
	 * example, a Vector holding a SoapPrimitive named "string" yields that primitive's text.
	 */
	public static String extractStringResponse(Object response)
		throws Exception
	{
		if (response == null)
		{
			return null;
		}
		else if (response instanceof String)
		{
			return (String)response;
		}
		else if (response instanceof SoapPrimitive)
		{
			SoapPrimitive primitive = (SoapPrimitive)response;

			if (!"string".equalsIgnoreCase(primitive.getName()))
				throw new Exception("WebService - Invalid return type (expected: String).");

			return primitive.toString();
		}
		else if (response instanceof Vector)
		{
			Vector vector = (Vector)response;

			if (vector.size() > 0)
				return extractStringResponse(vector.elementAt(0));
		}

		return null;
	}

	/**
	 * A linear scan that returns the first queued request with a matching id. AddRequest calls it
	 * while already holding the queue lock, which is allowed because Java monitors are reentrant.
	 */
	private static ServiceRequest findRequest(int requestID)
	{
		synchronized (requestQueue) 
		{
			int requestCount = requestQueue.getCount();

			for (int i = 0; i < requestCount; i++)
			{
				ServiceRequest request = (ServiceRequest) requestQueue.elementAtIndex(i);

				if (request.id == requestID)
					return request;
			}

			return null;
		}
	}

	/**
	 * Maps the binary type names in the response to their Binary classes, so the matching elements
	 * deserialize into those classes. Mappings belong to a single envelope, so this runs for every
	 * new envelope.
	 */
	private static void registerMappings(SoapSerializationEnvelope envelope)
	{
		// User Management
		envelope.addMapping("http://osmc.jalnoren.com/services/user", "UserIdentityBinary", UserIdentity.Binary.class);
		envelope.addMapping("http://osmc.jalnoren.com/services/user", "UserBinary", User.Binary.class);
		envelope.addMapping("http://osmc.jalnoren.com/services/user", "DeviceBinary", Device.Binary.class);
		envelope.addMapping("http://osmc.jalnoren.com/services/user", "DeviceListBinary", DeviceList.Binary.class);
		
		// OSMC
		envelope.addMapping("http://osmc.jalnoren.com/services/osmc", "LoginInfoBinary", LoginInfo.Binary.class);
		envelope.addMapping("http://osmc.jalnoren.com/services/osmc", "ExtendedLoginInfoBinary", ExtendedLoginInfo.Binary.class);
		envelope.addMapping("http://osmc.jalnoren.com/services/osmc", "MobileClientInfoCollectionBinary", MobileClientInfoCollection.Binary.class);
		envelope.addMapping("http://osmc.jalnoren.com/services/osmc", "VersionBinary", Version.Binary.class);
		envelope.addMapping("http://osmc.jalnoren.com/services/osmc", "PlatformInfoBinary", PlatformInfo.Binary.class);
	}

	/**
	 * Counts only requests still waiting in the queue. The one the worker is running has already
	 * been removed and is not included.
	 */
	public static int getActiveRequests()
	{
		int size = 0;
		synchronized (requestQueue)
		{
			size = requestQueue.getCount();
		}
		return size;
	}
	
	public static String getBaseURL()
	{
		return baseURL;
	}

	public static RequestWorkerThread getRequestWorkerThread()
	{
		return requestWorkerThread;
	}

	public static String getVersionstring()
	{
		return versionstring;
	}

	/**
	 * Synchronized on the class, so only one call at a time uses the shared httpTransport.
	 * Exceptions raised by the transport call are caught and returned as WebServiceError, and
	 * every error result also discards the transport before returning.
	 */
	private static synchronized Object callMethod(String serviceURL, String methodName, Parameter[] parameters,  boolean createNewConnection, boolean authRequired, boolean forceLogin)  {
		Object result = null;
		// Fails fast with "fail_no_data_conn" before touching the transport. Only the data path
		// counts here: a request asked for while the service ran (its logout) still goes out.
		if (!Wifi.isDataPathAvailable(OsmoApplication.getOsmoAppContext())) {
			LogToFile.write(5, "callMethod", "Device is not connected to a Data network !");
			result = new WebServiceError("fail_no_data_conn");
			return result;
		}

		// The service URL serves as both the target of the HTTP call and the namespace of the
		// request element.
		SoapObject request = new SoapObject(serviceURL, methodName);

		// At login time, provide only username and password
		if (authRequired)
			request.addProperty("authStatement", LocalUser.loggedInUser.getToken());

		// Caller parameters follow the optional authStatement in array order. An empty array adds
		// no properties.
		int paramCount = parameters.length;

		for (int i = 0; i < paramCount; i++)
			request.addProperty(parameters[i].getName(), parameters[i].getValue());

		// The same transport serves both the user and OSMC endpoints. For that reason the reuse
		// branch resets it and sets the URL again for every call.
		if (httpTransport == null){
			httpTransport = new HttpTransportSE(serviceURL, OsmoApplication.getOsmoAppContext());
			httpTransport.setUrl(serviceURL);

			String logtext = "serviceURL: "+ serviceURL;
			LogToFile.write(3,"WebService",logtext);

			// HttpTransport turn off debug
			httpTransport.debug = false;
		}
		else {
			httpTransport.reset();
			httpTransport.setUrl(serviceURL);
		}

		// Callers pass their request's timeoutEnabled flag as createNewConnection. When it is true
		// the call waits with 10000 as its timeout; when it is false it passes 0 to the transport.
		int timeOut = 10000;
		if (!createNewConnection) {
			timeOut = 0;
		}

		try
		{
			try
			{
				// SOAP 1.1
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
				envelope.setOutputSoapObject(request);

				registerMappings(envelope);

				// Cleared just before the call, so a cancel aimed at an earlier call cannot mark
				// this one as canceled.
				cancelled = false;
				LogToFile.write(4,"callMethod","invoke  httpTransport.call for: "+ methodName);

				httpTransport.call(methodName, envelope, timeOut); // wait for specified time

				// A cancel that arrives during the call wins, even if a response was received, and
				// the response is not read.
				if (cancelled)
				{
					LogToFile.write(5,"callMethod","Webservice call "+ methodName + " canceled");
					result = new WebServiceError("Webservice call "+ methodName + " canceled");
				}
				else
				{
					LogToFile.write(4,"callMethod","get Response");
					result = envelope.getResponse();
				}
			}
			catch (InterruptedIOException ex) // service timed out
			{
				// A timeout with a null or empty message is reported as "Timeout". A cancel that
				// interrupted the I/O is reported as a cancel instead of a timeout.
				if(!cancelled){
					LogToFile.write(5,"callMethod","InterruptedIOException while calling " + methodName);
					String errString = ex.getMessage();
					if ((errString == null) || (errString.length() == 0))
					{
						errString = "Timeout";
					}
					result = new WebServiceError(errString);

				}
				else {
					LogToFile.write(5,"callMethod","InterruptedIOException while calling " + methodName + " - Method call canceled" );
					result = new WebServiceError("Webservice call "+ methodName + " canceled");
				}
			}
			catch (SoapFault ex)
			{
				// The fault string becomes the error text. The inner catch keeps an exception
				// raised while logging from escaping this handler.
				try
				{
					LogToFile.write(5,"SoapFault","SoapFault while calling '" + methodName + 
							"': " + ex.faultstring + " (FaultCode: " + ex.faultcode + ")");
					result = new WebServiceError(ex.faultstring);
				}
				catch (Exception faultException)
				{
					faultException.printStackTrace();
					LogToFile.write(6,"WebService",faultException.getMessage());
				}
			}

			catch (SSLException ex)
			{
				String errString = "";
				// SSLException is a subclass of IOException, so this handler has to come before
				// the IOException one. The same applies to InterruptedIOException above. On the
				// first SSL failure the message is tagged [HIDE_EXCEPTION] so that the error log
				// after the try block is skipped, while the detailed text is still written below.
				if (retrySSL)
				{
					errString = " (retrySSL) ";
					// Ignore one SSL Exception, then Emulate a Refresh Button press
					Log.i("[WebService]", "SSL Retry case, emulate a refresh press!");
					retrySSL = false;
					if (OsmoService.isOn() && OsmoService.uc != null)
					{
						com.fennora.osmo.log.Log.i("[WebService]", "Triggering a SOAP UC login...");
						OsmoService.uc.loginSOAP();
					}
					errString += "SSL Exception while calling '" + methodName + "': " + ex.getMessage();
					result = new WebServiceError("[HIDE_EXCEPTION] " + ex.getMessage());
				}
				else
				{
					errString = "SSL Exception while calling '" + methodName + "': " + ex.getMessage();
					// Concatenating with "" turns a null exception message into the text "null"
					// rather than a null message.
					result = new WebServiceError("" + ex.getMessage());
				}
				LogToFile.write(5,"callMethod",errString);
			}

			catch (IOException ex)
			{
				LogToFile.write(5,"callMethod","IOException while calling '" + methodName + 
						"': " + ex.getMessage());			
				result = new WebServiceError(ex.getMessage());
			}
			catch (Exception ex)
			{
				LogToFile.write(5,"callMethod","Exception while calling '" + methodName + "': " + ex.getMessage());
				// Keeps only the text before the first colon. For example, "Server error: code 7"
				// becomes "Server error". A colon at index 0 fails the > 0 test, so the whole
				// message is kept.
				String errString = ex.getMessage();

				if (errString.indexOf(":") > 0)
				{
					errString = ex.getMessage().substring(0,ex.getMessage().indexOf(":"));
				}

				result = new WebServiceError(errString);
			}
		}
		catch (Exception anyOtherException) {
			LogToFile.write(6,"callMethod","Unknown Exception");
			result = new WebServiceError(anyOtherException.getMessage());
		}

		// Any error discards the transport, so the next call opens a new connection instead of
		// reusing one that may be in a broken state.
		if (result instanceof WebServiceError)
		{
			httpTransport.reset();
			httpTransport = null;
			String webErrStr = ((WebServiceError)result).getMessage();
			if (webErrStr != null && !webErrStr.contains("[HIDE_EXCEPTION]")) {
				LogToFile.write(5,"callMethod","Response is WebServiceError: "
						+ ((WebServiceError)result).getMessage());
			}
		}
		return result;
	}


	/**
	 * Only primitives named "string" become a Java String. Any other primitive is returned
	 * unchanged, and null stays null.
	 */
	private static Object unwrapSoapPrimitive(SoapPrimitive primitive)
	{
		Object unwrappedResult = primitive;

		if (primitive == null)
			return null;

		if ("string".equalsIgnoreCase(primitive.getName()))
			unwrappedResult = primitive.toString();

		return unwrappedResult;
	}
	
	/**
	 * Requires both the Osmo service to be running and a data path. callMethod itself checks only
	 * the data path.
	 */
	public static boolean isDataPathAvailable() {
		return OsmoService.isOn() && Wifi.isDataPathAvailable(OsmoApplication.getOsmoAppContext());
	}

	public static boolean isLogout()
	{
		return logout;
	}

	//Method to check whether the Mobile is Online or not
	public static boolean isOnline(Context context)
	{ 
		try {
			// Returns true only when an active network exists and reports itself connected. A
			// missing ConnectivityManager, no active network or any exception all lead to false,
			// which is logged.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null)
			{
				NetworkInfo activeNW = cm.getActiveNetworkInfo();
				if (activeNW != null && activeNW.isConnected())
				{
					String logtext = " isOnline() - Network is Connected: " + activeNW.toString() + " NW Type: " + Integer.toString(activeNW.getType());					
					LogToFile.write(3,"WebService",logtext);
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(); 
			LogToFile.write(6,"WebService", "isOnline() - Exception: " + ex.getMessage());
		}
		LogToFile.write(3,"WebService","isOnline() - Network NOT Connected !");

		return false;
	}
	/**
	 * Adds a trailing slash so that the service paths can be appended directly. For example,
	 * "base" becomes "base/" and "base/" is kept as is. A null argument throws
	 * NullPointerException at endsWith.
	 */
	public static void setBaseURL(String baseURL)
	{
		if(!baseURL.endsWith("/"))
			WebService.baseURL = baseURL+"/";
		else
			WebService.baseURL = baseURL;
	}

	/**
	 * Replaces the shared transport. The next callMethod reuses it, with reset and setUrl, instead
	 * of creating one.
	 */
	public static void setHttpTransport(HttpTransportSE httpTransport) {
		WebService.httpTransport = httpTransport;
	}
	public static void setLogout(boolean loggedOut)
	{
		logout = loggedOut;
	}

	public static void setRequestWorkerThread(RequestWorkerThread requestWorkerThread)
	{
		WebService.requestWorkerThread = requestWorkerThread;
	}

	public static void setUcEngine(UCEngine ucEngine)
	{
		WebService.ucEngine = ucEngine;
	}

	public static  void setVersionstring(String versionstring)
	{
		WebService.versionstring = versionstring;
	}

	/**
	 * Unless forceAdd is set, a request whose id is already queued is silently dropped. Two
	 * GetDeviceList additions made before the worker picks one therefore run once. An id that is
	 * currently being processed is no longer in the queue, so it does not block a new one.
	 */
	public static void AddRequest(int id, int serviceID, String methodName, Parameter[] parameters, Listener listener, boolean timeoutEnabled, Object data, String extraInfo, int priority, boolean authRequired, boolean forceAdd)
	{
		synchronized (requestQueue)
		{
			if (forceAdd || findRequest(id) == null)
				requestQueue.add(new ServiceRequest(id, serviceID, methodName, parameters, listener, timeoutEnabled, data, extraInfo, priority, authRequired));
		}
	}


	/**
	 * Same as the full form, with extraInfo left null.
	 */
	public static void AddRequest(int id, int serviceID, String methodName, Parameter[] parameters, Listener listener, boolean timeoutEnabled, Object data, int priority, boolean authRequired, boolean forceAdd)
	{
		synchronized (requestQueue)
		{
			if (forceAdd || findRequest(id) == null)
				requestQueue.add(new ServiceRequest(id, serviceID, methodName, parameters, listener, timeoutEnabled, data, null, priority, authRequired));
		}
	}

	/**
	 * Same as the full form, with no data object (so the listener's tag is null) and no extraInfo.
	 */
	public static void AddRequest(int id, int serviceID, String methodName, Parameter[] parameters, Listener listener, boolean timeoutEnabled, int priority, boolean authRequired, boolean forceAdd)
	{
		synchronized (requestQueue)
		{
			if (forceAdd || findRequest(id) == null)
				requestQueue.add(new ServiceRequest(id, serviceID, methodName, parameters, listener, timeoutEnabled, null, null, priority, authRequired));
		}
	}

	/**
	 * Same as the full form, with timeoutEnabled set to true and no data or extraInfo.
	 */
	public static void AddRequest(int id, int serviceID, String methodName, Parameter[] parameters, Listener listener, int priority, boolean authRequired, boolean forceAdd)
	{
		synchronized (requestQueue)
		{
			if (forceAdd || findRequest(id) == null)
				requestQueue.add(new ServiceRequest(id, serviceID, methodName, parameters, listener, true, null, null, priority, authRequired));
		}
	}

	/**
	 * Same as the full form, with timeoutEnabled set to true and no extraInfo; data comes back to
	 * the listener as its tag.
	 */
	public static void AddRequest(int id, int serviceID, String methodName, Parameter[] parameters, Listener listener, Object data, int priority, boolean authRequired, boolean forceAdd)
	{
		synchronized (requestQueue)
		{
			if (forceAdd || findRequest(id) == null)
				requestQueue.add(new ServiceRequest(id, serviceID, methodName, parameters, listener, true, data, null, priority, authRequired));
		}
	}

	/**
	 * The single consumer of requestQueue. It handles one request per loop pass, renews
	 * authentication when needed, and posts each result to the UC engine.
	 */
	public static class RequestWorkerThread extends Thread
	{
		volatile boolean stopRequested = false;
		Object lock = new Object();

		RequestWorkerThread()
		{
		}

        @Override
		public void run()
		{
			ServiceRequest request = null;
			do
			{
				Object result = null;

				try
				{
					// Selection and removal happen under the queue lock, so a request is taken
					// exactly once. Because the request is removed before it runs, neither
					// cancelPendingRequests nor the duplicate check in AddRequest sees it while it
					// runs.
					synchronized (WebService.getRequestQueue())
					{
						int requestCount = WebService.getRequestQueue().getCount();

						if (requestCount > 0)
						{
							// For priorities below 65535, the smallest value is chosen. The strict
							// < comparison keeps the earliest queued request among equal values.
							// For example, priorities 3, 1, 1 pick the first request with priority
							// 1.
							int nextPriority = 65535;

							for (int i = 0; i < requestCount; i++)
							{
								
								ServiceRequest currentRequest = (ServiceRequest) WebService.getRequestQueue().elementAtIndex(i);

								if (currentRequest.getPriority() < nextPriority)
								{
									nextPriority = currentRequest.getPriority();
									request = currentRequest;
								}
							}

							if (request != null)
								WebService.getRequestQueue().remove(request);
						}
						else
						{
							request = null;
						}
					}

					if (request != null)
					{
                        LocalUser currentUser = LocalUser.getLoggedInUser();
						// The current time is taken in whole minutes and compared with the token
						// date. For example, a token date of 1000 and a current minute of 1051
						// give 51, which is more than 50, so authentication is renewed before the
						// request is sent.
						final long kLimit = 50;  // minutes

                        LogToFile.write(4,
                                "RequestWorkerThread",
                                "Processing Request: " + request.getMethodName());

						Date now = new Date();
						if (currentUser != null
								&& now.getTime()/(1000 * 60) - currentUser.getTokenDate() > kLimit)
						{
							LogToFile.write(4,
									"RequestWorkerThread",
									"Authentication Timeout - renew Login !");


							 // renewLogin is tried first and sends the current token. Only a
							 // non-empty string response replaces the token. Any other result, or
							 // an exception, falls through to a full login.
							 boolean retry = false;
                            try
                            {
                                ServiceRequest renewRequest = new ServiceRequest(ServiceCallbackID.RenewLogin,
                                        ServiceID.OSMC, "renewLogin", new Parameter[]{}, null, true, null, "", 0, true);
                                Object renewResult = invokeSoap(renewRequest.getUrl(), renewRequest.getMethodName(),
                                        renewRequest.getParameters(), renewRequest.isTimeoutEnabled(), renewRequest.isAuthRequired(), true);
                                if (renewResult instanceof SoapPrimitive)
                                    renewResult = translateSoapPrimitive((SoapPrimitive) renewResult);
                                if (renewResult instanceof String && ((String) renewResult).length() > 0)
                                {
                                    currentUser.setToken((String) renewResult);
                                }
                                else
                                {
                                    retry = true;
                                }
                            } catch (Exception exc)
                            {
                                LogToFile.write(6,
                                        "RequestWorkerThread",
                                        "renewLogin failed! " + exc.getMessage());
                                retry = true;
                            }

							// A full login with the stored credentials needs
							// OsmoEngine.platformInfo. If the login succeeds, result stays null
							// and the original request goes out with the new token. If an
							// exception is thrown, including the missing-platform case, it is only
							// logged; result stays null and the original request is still sent
							// with the old token.
							if (retry)
							{
								try
								{
                                    SoapSerializable binary = OsmoEngine.platformInfo;
                                    Object loginResult;
                                    if (binary != null)
									{
										PlatformInfo.Binary platformInfo = (PlatformInfo.Binary)binary.getBinaryObject(false, 0);

                                        ServiceRequest loginRequest = new ServiceRequest(
												ServiceCallbackID.Login, ServiceID.OSMC, "login",
												new Parameter[]{
														new Parameter("username", currentUser.getLoginUserId()),
                                                        new Parameter("password", currentUser.getPassword()),
                                                        new Parameter("platform", platformInfo),
                                                        new Parameter("mobilePhoneNumber", OsmoEngine.cellularDN)
												},
                                                null, true, null, "", 0, false);

                                        loginResult = invokeSoap(loginRequest.getUrl(),
                                                loginRequest.getMethodName(),
                                                loginRequest.getParameters(), loginRequest.isTimeoutEnabled(),
                                                loginRequest.isAuthRequired(), true);

                                        if (loginResult instanceof ExtendedLoginInfo.Binary)
                                            loginResult = new ExtendedLoginInfo(
                                                    ((ExtendedLoginInfo.Binary) loginResult).getData64(),
                                                    ((ExtendedLoginInfo.Binary) loginResult).getVersion());
									}
                                    else
                                    {
										throw new Exception("No OSMO Platform Information");
									}
                                    if (loginResult instanceof ExtendedLoginInfo)
                                    {
                                        currentUser.setToken(((ExtendedLoginInfo) loginResult).getToken());
                                        result = null;
                                    }
                                    else
									{
                                        LogToFile.write(5,
                                                "RequestWorkerThread",
                                                "Re-Login attempt failed !");
										// When a login response does not yield ExtendedLoginInfo,
										// the current request is not sent and its listener gets
										// this error, while the other queued requests are dropped.
										result = new WebServiceError("Error_ConnectionFailed");
										// Re-login failed: cancel all pending requests
										WebService.cancelPendingRequests();
                                    }
								}
								catch (Exception exc)
								{
									LogToFile.write(6,
											"RequestWorkerThread",
											"Login failed! " + exc.getMessage());
								}
							}

						}
						// The data path is checked again here, so a request is answered with
						// "lost_server_connection_message" without any network attempt when no
						// data path exists at this moment.
						if (result == null)
						{
							if (Wifi.isDataPathAvailable(OsmoApplication.getOsmoAppContext())) {
                                result = invokeSoap(request.getUrl(),
                                        request.getMethodName(), request.getParameters(), request.isTimeoutEnabled(), request.isAuthRequired(),false);
                                LogToFile.write(3,
                                        "RequestWorkerThread",
                                        "Request Name: " + request.getMethodName());
                                // String primitives are unwrapped before delivery, so listeners
                                // receive a plain String for them.
                                if (result instanceof SoapPrimitive) {

                                    result = translateSoapPrimitive((SoapPrimitive) result);
                                    LogToFile.write(3,
                                            "RequestWorkerThread",
                                            " translateSoapPrimitive");
                                } else if (result instanceof WebServiceError) {
                                    LogToFile.write(5,
                                            "RequestWorkerThread",
                                            " WebServiceError");
                                }
                            }
                            else
                            {
                                LogToFile.write(5,
                                        "RequestWorkerThread",
                                        "lost_server_connection_message");
                                result = new WebServiceError("lost_server_connection_message");
                            }
                        }
                    }				
				}
				catch (Exception ex)
				{
						// Any exception in selection, login handling or the call becomes a
						// WebServiceError, so the listener still receives a result.
						result = new WebServiceError(ex.getMessage());
						if (ex.getMessage() != null) {
							LogToFile.write(5,"Exception",ex.getMessage());
						}
				}
				finally
				{
					try {
						// A callback is posted for every request taken off the queue, whatever the
						// outcome. It runs through invokeLater rather than on this thread, and it
						// is skipped when no UC engine is set.
						if (request != null && WebService.getUcEngine() != null)
						{
							WebService.getUcEngine().invokeLater(new ServiceCallbackRunnable(request.getListener(), request.getId(), result, request.getData()));
						}
					} catch (Exception ex) {
						LogToFile.write(5,"RequestWorkerThread","Exception(2): " + ex.getMessage());
					}
				}

				// The thread sleeps only when the queue was empty. While requests are pending,
				// passes follow each other without a pause.
				if (request == null)
				{
					try
					{
						Thread.sleep(250);
					}
					catch (InterruptedException ex)
					{
						// Nothing to do
					}
				}
			}
			while (!stopRequested);
		}
	}

	/**
	 * Carries a listener, id, result and tag from the worker to the UC engine's invokeLater.
	 * Exceptions thrown by the listener, including a NullPointerException when the listener is
	 * null, are caught and printed here, so they do not propagate out of run.
	 */
	static class ServiceCallbackRunnable implements Runnable
    {
        final Listener listener;
        final int callbackId;
        final Object result;
        final Object tag;

        public ServiceCallbackRunnable(Listener listener, int callbackId, Object result, Object tag)
        {
            this.listener = listener;
            this.callbackId = callbackId;
            this.result = result;
            this.tag = tag;
        }

        @Override
        public void run()
        {
            try
            {
                listener.onServiceCallFinished(callbackId, result, tag);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
