/*
 * Manages two sets of private app files: log files fed by a background thread that reads logcat
 * output, and separate diagnostics text files written one line at a time on request. Building an
 * instance reads the log level, makes sure the external logs folder exists and starts the reader
 * thread; stopLogging tears down the logcat process, reader and streams, and restart calls it
 * before initializing again. Nearly all state is static, so it is shared by every instance, with
 * logLock guarding the log stream and file count and diagnosticsLock guarding diagnostics writes.
 * Each logcat line reopens the newest log file (or creates one), appends to it and closes it, and
 * files reaching 5 MB are replaced by new ones while the oldest beyond ten are deleted.
 */
package com.fennora.osmo.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.phone.DeviceHandler;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.OsmoService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Basic Log File Management
 */
public class LogService
{
	public static final String	LOG_TAG						= "[LogService]";
	/**
	 * Log levels compared against logState in the reader thread's switch; ls_disabled, or any
	 * value outside these, ends the thread without starting logcat.
	 */
	public static final int ls_disabled 			= 0;
	public static final int ls_minimum   			= 1;
	public static final int ls_medium 				= 2;
	public static final int ls_maximum  			= 3;
	/**
	 * Has the same value as ls_medium.
	 */
	public static final int DEFAULT_LOG_STATE		= 2;

	/**
	 * 5242880 bytes is 5 * 1024 * 1024, the size at which a log or diagnostics file stops being
	 * reused.
	 */
	private static final long MAX_LOG_FILE_SIZE		= 5242880L;
	/**
	 * Trimming starts only once the counted files exceed this, and then cuts them back to exactly
	 * this many.
	 */
	private static final int MAX_LOG_FILES			= 10;

	/**
	 * Cached after the first successful lookup, so later device-info headers skip the package
	 * manager.
	 */
	private static PackageInfo packageInfo;

	/**
	 * The log file logStream writes to; reopenLastLogFile or createNewLogFile sets it, and
	 * writeToLogFile checks its length after every write.
	 */
	private static File logFile = null;
	private static File diagnosticsFile = null;

	private static FileOutputStream logStream = null;
	private static FileOutputStream diagnosticsStream = null;
	/**
	 * Set by initLogFiles from the files found, then replaced by the remaining count after
	 * trimLogFiles.
	 */
	private static int logFileCount			= 0;
	
	private static Process logcatProcess 	= null;
	private static Process auxProcess 		= null;

	private static BufferedReader logcatReader = null;

	/**
	 * Volatile because the reader thread polls it while stopLogging or the thread's own error path
	 * clears it.
	 */
	private static volatile boolean logging 			= false;
	/**
	 * Guards handleStartCommand so a second reader thread is not started while one is marked as
	 * running.
	 */
	private static boolean serviceStarted   = false;
	private Context 		context;
	/**
	 * Static, so the level read by the most recent initialize applies to every instance and to the
	 * running thread.
	 */
	private static int 		logState 		= ls_medium;
	/**
	 * The reader loop only runs while the current thread equals this, so replacing or nulling it
	 * makes an older thread leave at its next loop check.
	 */
	private static volatile Thread 	logThread 		= null;

	/**
	 * diagnosticsLock serialises diagnostics writes and lookups; logLock serialises log file
	 * writes, rotation and teardown.
	 */
	private static final Object diagnosticsLock = new Object();
	private static final Object logLock = new Object();
	

	/**
	 * Creates a new instance of the log initializing the log level parameters
	 * from system params.
	 */
	public LogService(Context ctx)
	{
		// Construction alone starts logging: it reads preferences and launches the logcat reader
		// thread.
		initialize(ctx);
	}
	
	/**
	 * Filter for diagnostics text files.
	 */
	private static boolean isTxtFile(File pathname)
	{
		// Matches any name ending in the letters "txt", with or without a dot before them.
		return pathname.getName().endsWith("txt");
	}

	/**
	 * Filter for OSMO log files.
	 */
	private static boolean isOsmoLogFile(File pathname)
	{
		String filename = pathname.getName();
		return (filename.startsWith("OSMO") && filename.endsWith(".log"));
	}

	/**
	 * Same test as isOsmoLogFile; createNewLogFile uses it to find the file it has just created.
	 */
	private static boolean isOsmoLogFileEntry(File pathname){

			String filename = pathname.getName();
			return (filename.startsWith("OSMO") && filename.endsWith(".log"));

	}

	/**
	 * Write string to log file if log is enabled
	 * 
	 * @param str - string to write to log
	 */
	private static void writeDiagnosticLine(Context ctx, String str)
	{
		synchronized (diagnosticsLock) {
			// Lines are dropped when ctx is null or Log.log_state is not above zero.
			if ((ctx != null) && (Log.log_state > 0)) {
				// Empty or null text gets no timestamp, but the line ending is still added.
				if (!TextUtils.isEmpty(str))
					str = currentTimestamp() + " - " + str;
				str = str + "\r\n";

				try {
					// Appends to the newest .txt file; when none exists or opening fails, a new
					// timestamped file is created instead.
					if (!openDiagnosticsFile(ctx)) {
						createDiagnosticsFile(ctx);
					}

					diagnosticsStream.write(str.getBytes());
				} catch (Exception e) {
					android.util.Log.w("OSMO", LOG_TAG + " Diagnostics Log File Processing Error : ", e);
				} finally {
					// The stream is closed after every line, so no diagnostics stream stays open
					// between calls.
					closeDiagnosticsFile();
				}

				/* Keep the File size less than 5 mb. */
				if (diagnosticsFile.length() >= MAX_LOG_FILE_SIZE) {
					ArrayList<File> files = new ArrayList<>();
					LogService.getDiagnosticFileList(ctx, files);
					if (files.size() > 2)
						ctx.deleteFile(files.get(0).getName());
					createDiagnosticsFile(ctx);
					closeDiagnosticsFile();
				}

			}

		}
	}

	/**
	 * add device information to the log file
	 */
	private static void logDeviceInfo( Context ctx)
	{
		// The header is written with init false, so it goes to the stream createNewLogFile has
		// just opened rather than reopening a file.
		writeLogLine(ctx, "Opening Log File " + logFile.getAbsolutePath(), false, false);
		
		writeLogLine(ctx, "Device Model: " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.ID,false, false);
		writeLogLine(ctx, "OS Version: Android " + Build.VERSION.RELEASE + 
				          " SDK Version: " + Build.VERSION.SDK_INT +
				          ", Linux " + System.getProperty("os.version", "not available"),false, false);
		writeLogLine(ctx, "Device Locale: " + Locale.getDefault().toLanguageTag(),false, false);
		
		try{

			// A missing package is caught below and noted as a log line, and the header continues
			// with the remaining entries.
			if (packageInfo == null)
				packageInfo = ctx.getPackageManager().getPackageInfo("com.torrovo.osmo", PackageManager.GET_META_DATA);
			
			writeLogLine(ctx, "OSMO Version: " + packageInfo.versionCode, false, false);
			writeLogLine(ctx, "OSMO Version Name: " + packageInfo.versionName, false, false);

		} catch (PackageManager.NameNotFoundException e) {
			writeLogLine(ctx, "Invalid Package Name <<<============",false, false);
		}

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		// getSystemService can return null, in which case the network line is left out.
		if (tm != null) {
			String carrierName = tm.getNetworkOperatorName();
			writeLogLine(ctx, "Device Network: " + carrierName, false, false);
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);


		// These entries are written as returned by the SecurePrefs decrypt helpers; the preference
		// reads below use an empty string when a key is absent.
		writeLogLine(ctx, "OSMO Desk Number: " + SecurePrefs.getDecryptedSipDN(ctx),false, false);
		writeLogLine(ctx, "UC Subscriber Id: " + SecurePrefs.getDecryptedDN(ctx),false, false);

		writeLogLine(ctx, "OSMO VoiceMail Number - User Configured: " + sharedPref.getString("osv_vm", ""), false, false);
		writeLogLine(ctx, "OSMO VoiceMail Number - Switch Configured: " + sharedPref.getString("osv_vm_switch", ""), false, false);
		writeLogLine(ctx, "OSMO VoiceMail Deflect Number: " + sharedPref.getString("osv_vm_deflect", ""), false, false);

		writeLogLine(ctx, "OSMO Server: " + SecurePrefs.getDecryptedSipServerIP(ctx), false, false);
		writeLogLine(ctx, "UC Server: " + SecurePrefs.getDecryptedServer(ctx), false, false);
		writeLogLine(ctx, "OSMO SBC Address list: " + sharedPref.getString("sbcList", ""), false, false);
		writeLogLine(ctx, "OSMO SBC TLS Address list: " + sharedPref.getString("sbcTlsList", ""), false, false);
		writeLogLine(ctx, "OSMO OSV Address list: " + sharedPref.getString("osvAddressList", ""), false, false);

		writeLogLine(ctx, "Push Notification Setting: " + (sharedPref.getBoolean("key_sip_push_notifications", false) ? "ENABLED" : "DISABLED"),false,  false);
		writeLogLine(ctx, "Telephony Features: " + (OsmoService.isTelephonyCapable(ctx)?"":"NOT ") + "Present",false,false);

        // A negative battery level is reported as unknown.
        if(DeviceHandler.batteryLevel >=0 ) {
			writeLogLine(ctx, "Battery Level: " + DeviceHandler.batteryLevel + "%", false, false);
		}
        else {
			writeLogLine(ctx, "Battery Level: unknown", false, false);
		}

		writeLogLine(ctx, "Current Pid: " + android.os.Process.myPid(), false, false);

		// Each detected ABI adds a comma-ended name; with arm and armv7 detected and NEON present
		// the line reads "armeabi, armeabi-v7a, with NEON support.", and with none detected it
		// starts with "unknown".
		String cpuInfo = "";
		if(OsmoService.isArm())
			cpuInfo = cpuInfo + "armeabi,";
		if(OsmoService.isArmV7())
			cpuInfo = cpuInfo + " armeabi-v7a,";
		if(OsmoService.isArm64())
			cpuInfo =cpuInfo + " arm64-v8a,";
		if(TextUtils.isEmpty(cpuInfo))
			cpuInfo = "unknown";
		String neon = OsmoService.hasNeon()?"with":"without";
		writeLogLine(ctx, "Device CPU: " + String.format(Locale.US, "%s %s NEON support.", cpuInfo.trim(), neon).trim(), false, false);

	}

	/**
	 * processServiceStart, start the workhorse
	 */
	private void handleStartCommand()
	{
		android.util.Log.d("OSMO", LOG_TAG + " onStartCommand");
		// serviceStarted stays true until stopLogging clears it, so repeated calls do not start
		// extra threads.
		if (!serviceStarted)
			processServiceStart();
	}

	/**
	 * The list is sorted oldest first, so the last entry is the most recently modified file;
	 * returns false when there are no .txt files or opening throws.
	 */
	private static boolean openDiagnosticsFile(Context ctx) {
		int max_files = 0;
		ArrayList<File> log_files = new ArrayList<>();

		max_files = LogService.getDiagnosticFileList(ctx, log_files);
		if (max_files > 0) {
			diagnosticsFile = log_files.get(max_files - 1);

			try {
				diagnosticsStream = ctx.openFileOutput(diagnosticsFile.getName(), Context.MODE_PRIVATE | Context.MODE_APPEND);
				return true;
			} catch( Exception e ) {
				android.util.Log.d("OSMO", LOG_TAG + "openDiagnosticsFile - failed opening file", e);
			}
		}

		return false;
	}


	/**
	 * reopenLastLogFile, open the last log file and re-attach to it
	 * 
	 * @param log_files
	 * @return boolean
	 */
	private static boolean reopenLastLogFile(Context ctx, ArrayList<File> log_files)
	{

		// Reuses the newest log file only while it is under 5 MB; returns false for an empty list,
		// a full file or any open error, and the caller then creates a new file.
		try {
			int max_files = log_files.size();

			if (max_files > 0) {
				File last_file = log_files.get(max_files - 1);

				/* Get today's date. */
				SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyMMdd",
																		Locale.US);

				Date date = Calendar.getInstance().getTime();
				String oldFileName = simpleFormatter.format(date);

				/* Get the last modified. */
				String modDate = simpleFormatter.format(last_file.lastModified());

				/* Keep the File size less than 5 mb. */
				if (last_file.length() < MAX_LOG_FILE_SIZE) {
					logFile = last_file;
					// Closes the previous stream before reassigning it, so only one log stream is
					// open at a time.
					closeLogFile();
					logStream = ctx.openFileOutput(logFile.getName(), Context.MODE_PRIVATE
																	| Context.MODE_APPEND);
					return true;
				}

			}

		} catch (Exception e) {
			android.util.Log.w("OSMO", LOG_TAG + " Log File Open Error : ", e);
		}

		return false;
	}

	
	/**
	 * Create a new log file
	 * 
	 * @param ctx
	 * @param log_files
	 */
	private static void createNewLogFile(Context ctx, ArrayList<File> log_files)
	{
		/* Get today's date. */
		SimpleDateFormat simpleFormatter = new SimpleDateFormat("MMddHHmmss", Locale.US);

		// The name is "OSMO" plus month, day and time to the second, e.g. "OSMO0303140509.log";
		// opening without append truncates a file of the same name created within the same second.
		try{
			/* Generate a new log file. */
			Date date = Calendar.getInstance().getTime();
			String params = simpleFormatter.format(date);

			String logfileName = "OSMO" + params + ".log";
			logStream = ctx.openFileOutput(logfileName, Context.MODE_PRIVATE);

			/* Get the list of files. */
			File files[] = ctx.getFilesDir().listFiles(LogService::isOsmoLogFileEntry);

			// The directory is scanned to obtain the File for the new name, since openFileOutput
			// returns only a stream.
			for (File f : files) {
				if (f.getName().equalsIgnoreCase(logfileName)) {
					logFile = f;
				}
			}

			/* Add the file to the list. */
			log_files.add(logFile);

			// The new file starts with the device header unless logging is disabled; on any error
			// the stream is closed.
			if (logState != ls_disabled)
				logDeviceInfo(ctx);

		} catch (Exception e){
			closeLogFile();
			android.util.Log.w("OSMO", LOG_TAG + " Log File Initialization Error : ", e);
		}
	}


	/**
	 * initLogFiles, initialize strategy for log file management
	 */
	private static void initLogFiles(Context ctx)
	{
		// Collects log files oldest first, reuses or creates one, then records the count, which
		// includes a newly created file because createNewLogFile adds it to the list.
		synchronized (logLock) {

			ArrayList<File> log_files = new ArrayList<>();

			LogService.collectOsmoLogFiles(ctx, log_files);

			if (!reopenLastLogFile(ctx, log_files))
				createNewLogFile(ctx, log_files);

			logFileCount = log_files.size();

		}
	}

	/**
	 * processServiceStart
	 */
	private void processServiceStart()
	{
		// serviceStarted is set first so a call arriving while this runs does not start a second
		// thread.
		try{
			serviceStarted = true;

			ensureLogFolder();

			android.util.Log.d("OSMO", LOG_TAG + " processServiceStart (" + logState + ")");

            // Dropping the old reference means an earlier thread fails its identity check and
            // exits, while the new thread takes over.
            if (logThread != null){
				logThread = null;
			}

			logging = true;
			logThread = new Thread(null, readLogcatRunnable, "readLogCatThread");
			logThread.start();
		} catch(Exception e){
			android.util.Log.e("OSMO", LOG_TAG + " processServiceStart - Error: ", e);
		}
	}

    /**
     * With init true each call opens or creates the file, writes and closes it in finally; with
     * init false it writes to the stream already open, as during the device header.
     */
    private static void writeLogLine(Context ctx, String str, boolean addTimeStamp, boolean init 		 )
    {
    	synchronized (logLock) {
			if (addTimeStamp)
				str = currentTimestamp() + " " + str;

			try {


				if (init)
					initLogFiles(ctx);

				// Nested locking on logLock is allowed because Java monitors are reentrant.
				writeToLogFile(ctx, str + "\r\n", init);

				// Once the file reaches 5 MB an end marker is appended; the next init call then
				// finds it too large and starts a new file.
				if (logFile!= null && logFile.length() >= MAX_LOG_FILE_SIZE)
					logStream.write("\r\n----END OF LOG FILE----\r\n".getBytes());
			} catch (Exception e) {
				android.util.Log.w("OSMO", LOG_TAG + " Log File Processing Error : ", e);
			} finally {
				// Closing only when init was true keeps the stream open for header lines written
				// while createNewLogFile holds it.
				if (init)
					closeLogFile();
			}
    	}
    }

	/**
	 * The event trigger to read logcat file
	 */
	private final Runnable readLogcatRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass of the outer loop is one logcat session: clear the buffer, start logcat
			// with the level's filters, copy lines until output ends, then start over while
			// logging continues.
			String line;
			boolean emptyResult = false;

			while (isLogging() && Thread.currentThread() == logThread) {

				try {
					// Clearing the buffer first means a session copies only entries logged after
					// this point; waitFor blocks until the clear has finished.
					Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();

					// Written with init true, so this is where a log file is chosen or created at
					// the start of each session.
					writeLog(context, "Starting readLogcatRunnable with state " + logState, true, true);

					// Each argument after the format is a tag:priority filter, and the trailing
					// "*:E" or "*:F" sets the minimum priority for all other tags.
					switch (logState) {
						case ls_maximum:
							setLogcatProcess(Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime",
									"OSMO:V", "M5T:V", "DEBUG:D", "AndroidRuntime:W",
									"WifiStateTracker:V", "WifiService:V", "WifiMonitor:V", "ConnectivityService:V", "WifiWatchdogStateMachine:V",
									"PhoneUtils:D", "CallController:D", "UCclient:V", "dalvikvm:W", "NetlinkListener:F", "NetlinkEvent:F", "*:E",}));
							break;

						case ls_medium:
							setLogcatProcess(Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime",
									"OSMO:V", "M5T:D", "DEBUG:I", "AndroidRuntime:E",
									"WifiStateTracker:D", "WifiService:D", "WifiMonitor:D", "ConnectivityService:D", "WifiWatchdogStateMachine:D",
									"PhoneUtils:D", "CallController:D", "UCclient:D", "dalvikvm:E", "*:F",}));
							break;

						case ls_minimum:
							setLogcatProcess(Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime",
									"OSMO:W", "M5T:I", "UCclient:E", "DEBUG:I", "AndroidRuntime:E", "*:F",}));
							break;


						case ls_disabled:
						default:
							return;


					}

					if (getLogcatProcess() == null) {
						throw new Exception("LogCat Activation Failure");
					}

					// The reader and process are also stored statically so stopLogging can close
					// and destroy them from another thread.
					setLogcatReader(new BufferedReader(new InputStreamReader(getLogcatProcess().getInputStream())));
					BufferedReader reader = getLogcatReader();
					Process process = getLogcatProcess();

					emptyResult = false;
					// readLine blocks until logcat prints; it returns null once the process output
					// ends, for example after stopLogging destroys the process.
					while (isLogging() && ((line = reader.readLine()) != null)) {
						// A run of empty reads is noted once, with a 500 ms pause after each empty
						// read.
						if (TextUtils.isEmpty(line)) {
							if (!emptyResult) {
								writeLog(context, "readLogcatRunnable EMPTY Read result", true, true);
								emptyResult = true;
							}

							Thread.sleep(500);
						} else {
							emptyResult = false;
							// Copied without a timestamp because the threadtime format already
							// begins each line with one.
							writeLog(context, line, false, true);
						}
					}
					reader.close();
					process.destroy();
				} catch (Exception e) {
					// The error is written into the log file itself as well as to the system log.
					writeLog(context, "readLogcatRunnable Exception: " + e.getMessage(), true, true);
					android.util.Log.e("OSMO", LOG_TAG + " readLogcatRunnable Exception: ", e);

					// A failure in the current reader thread clears the flag, so the outer loop
					// ends and logcat is not restarted.
					if (isLogging() && Thread.currentThread() == logThread) {
						setLogging(false);
					}
				}
			}
		}
	};

	/**
	 * getCurrentLegibleLog, return the last file written to.
	 * @param openNewFile
	 * @return
	 */
	public static String getCurrentLegibleLog ( Context context, boolean openNewFile){
		synchronized (diagnosticsLock) {
			if (openNewFile) {
				// When no diagnostics file is known yet, the newest one is opened or a new one
				// created and then closed at once, so only its name is kept.
				if (diagnosticsFile == null) {
					if (!openDiagnosticsFile(context)) {
						createDiagnosticsFile(context);
					}

					closeDiagnosticsFile();
				}

				// With openNewFile true, the known file name is returned, and a file is opened or
				// created only when none is known yet. With false, the oldest diagnostics file is
				// returned, or null when there is none.
				return diagnosticsFile.getName();
			} else {
				ArrayList<File> files = new ArrayList<>();
				getDiagnosticFileList(context, files);
				return files.isEmpty() ? null : files.get(0).getName();
			}
		}
	}

	/**
	 * getDiagnosticFileList
	 * 
	 * @param ctx
	 * @param files
	 * @return int
	 */
	public static int getDiagnosticFileList(Context ctx, ArrayList<File> files) {

		// Returns the .txt files sorted oldest first by last-modified time through insertion, with
		// ties keeping listing order; any exception empties the list and returns 0.
		try{
			// The caller's list is cleared first, so its earlier contents are replaced rather than
			// extended.
			files.clear();

			/* Get the list of files. */
			File f[] = ctx.getFilesDir().listFiles(LogService::isTxtFile);

			if (f != null) {
				for (File file : f) {
					boolean ins = false;
					for (int i = 0; i < files.size(); i++) {
						if (file.lastModified() < files.get(i).lastModified()) {
							files.add(i, file);
							ins = true;
							break;
						}
					}
					if (!ins) {
						files.add(file);
					}
				}
			}
		}catch (Exception e){
			files.clear();
		}
		return files.size();
	}

	/**
	 * getNorriLioDir
	 *
	 * @return String
	 */
	public static String getNorriLioDir()
	{
		// Returns the app's external files directory plus "/logs", or just "/logs" when that
		// directory is unavailable.
		Context context = OsmoApplication.getOsmoAppContext();
		File f =  context.getExternalFilesDir(null);
		String path = f!=null?f.getPath():"";
		return path + "/logs";
	}

	/**
	 * @return the logcatProcess
	 */
	static Process getLogcatProcess()
	{
		return logcatProcess;
	}

	/**
	 * getContext
	 * 
	 * @return Context
	 */
	static Context getContext( LogService logService )
	{	
		// This is the application context that initialize stored.
		return logService.context;
	}	
	
	/**
	 * getLogState
	 */
	static int getLogState()
	{
		return logState;
	}

	/**
	 * @return the logging
	 */
	static boolean isLogging()
	{
		return logging;
	}

	/**
	 * @return the logcatReader
	 */
	static BufferedReader getLogcatReader()
	{
		return logcatReader;
	}

	/**
	 * @param logcatProcess the logcatProcess to set
	 */
	static void setLogcatProcess(Process logcatProcess)
	{
		LogService.logcatProcess = logcatProcess;
	}

	/**
	 * @param logging the logging to set
	 */
	static void setLogging(boolean logging)
	{
		LogService.logging = logging;
	}

	/**
	 * @param logcatReader the logcatReader to set
	 */
	static void setLogcatReader(BufferedReader logcatReader)
	{
		LogService.logcatReader = logcatReader;
	}

	/**
	 * writeLog
	 * 
	 * @param str
	 * @param addTimeStamp
	 * @param init
	 */
	static void writeLog(Context ctx, String str, boolean addTimeStamp, boolean init )
	{
		// Entry point the reader thread uses; it forwards to writeLogLine unchanged.
		writeLogLine(ctx, str, addTimeStamp, init);
	}

	/**
	 * Actually appends the next batch of lines to the log file.
	 */
	private static void writeToLogFile(Context ctx, String str, boolean init) throws Exception
	{
		// A zero length after writing is treated as an inaccessible file and thrown, so
		// writeLogLine reports it as a warning.
		synchronized (logLock) {
			logStream.write(str.getBytes());

			long len = logFile==null?0:logFile.length();

			if (len <= 0) {
				throw new Exception("File size = 0, Log file NOT accessible");
			}

			/* Keep at most MAX_LOG_FILES log files */
			if (init && logFileCount > MAX_LOG_FILES ) {
				closeLogFile();
				logFileCount = LogService.trimLogFiles(ctx, MAX_LOG_FILES);
			}
		}
	}

	/**
	 * close up any open files
	 */
	private static void closeDiagnosticsFile() {
		// Flushes before closing; close errors are only logged.
		try{
			if( diagnosticsStream != null )
			{
				diagnosticsStream.flush();
				diagnosticsStream.close();

			}
		}catch( Exception e ){
			android.util.Log.w("OSMO", LOG_TAG + " Diagnostics Log File Close Error : ", e);
		}

	}

	/**
	 * close up any open files
	 */
	private static void closeLogFile()
	{
		// Holds logLock so the stream is not closed during another thread's write.
		synchronized (logLock) {
			try{
				if (logStream != null) {
					logStream.flush();
					logStream.close();

				}
			}catch (Exception e){
				android.util.Log.w("OSMO", LOG_TAG + " Log File Close Error: ", e);
			}
		}

	}

	/**
	 * createDiagnosticsFile
	 * Generate and open a new diagnostics file.
	 * @param ctx
	 */
	private static void createDiagnosticsFile( Context ctx){
		/* Get today's date. */
		SimpleDateFormat
			simpleFormatter = new SimpleDateFormat("MMddHHmmss",
									   Locale.US);

		// Names look like "0303140509quickDiagnostics.txt"; the stream is left open for the caller
		// to write to and close, and if opening fails diagnosticsFile keeps its previous value.
		String s;
		try {
			/* Generate a new diagnostics log file. */
			CharSequence temp = simpleFormatter.format(Calendar.getInstance().getTime());
			s = temp + "quickDiagnostics.txt";
			diagnosticsStream = ctx.openFileOutput(s, Context.MODE_PRIVATE);

			/* Get the list of logs files. */
			File[] files = ctx.getFilesDir().listFiles(LogService::isDiagnosticTxtFile);
			for (File file : files) {
				if (file.getName().equalsIgnoreCase(s))
					diagnosticsFile = file;
			}
		} catch(FileNotFoundException e){
			android.util.Log.e("OSMO", LOG_TAG + "createDiagnosticsFile - failed to create a new file", e);
		}
		android.util.Log.d("OSMO", LOG_TAG + "createDiagnosticsFile: " + (diagnosticsFile == null ? "null" : diagnosticsFile.getName()));

	}

	/**
	 * trimLogFiles
	 * @param  maxFiles
	 * @return
	 */
	static int trimLogFiles(Context ctx, int maxFiles) {
		ArrayList<File> log_files = new ArrayList<>();
		int i = 0;
		int count;

		// A limit of zero closes both streams and deletes every log and .txt file; otherwise only
		// log files are counted and trimmed.
		if( maxFiles == 0 ) {
			closeDiagnosticsFile();
			closeLogFile();
			count = collectAllLogFiles(ctx, log_files);
		}
		else {
			count = collectOsmoLogFiles( ctx, log_files );
		}

		// Deletes from index 0, the oldest, until count equals maxFiles; e.g. 12 files with a
		// limit of 10 removes two and returns 10. A thrown error returns 0.
		try { while( count > maxFiles ) {
				ctx.deleteFile( log_files.get(i).getName() );
				count--;
				i++;
			}
		} catch( Exception e ){
			android.util.Log.e("OSMO", LOG_TAG + " Error deleting files: ", e);
			count = 0;
 		}
		
		return count;
	}

	/**
	 * stopLogging
	 */
	public static void stopLogging()
	{
		try{
			// Cleared before taking logLock so the reader loop sees it even while this call waits
			// for the lock; destroying the process then ends the blocking read.
			setLogging(false);

			synchronized (logLock) {
				android.util.Log.d("OSMO", LOG_TAG + " stopLogging");

				if (getLogcatProcess() != null)
					getLogcatProcess().destroy();


				if (auxProcess != null) {
					auxProcess.destroy();
				}

				if (getLogcatReader() != null)
					getLogcatReader().close();

				setLogcatReader(null);
				setLogcatProcess(null);
				auxProcess = null;

				closeLogFile();
				closeDiagnosticsFile();

				// Clearing these lets the next initialize start a fresh reader thread.
				logThread = null;
				serviceStarted = false;
			}
		}catch(Exception e){
			android.util.Log.e("OSMO", LOG_TAG + " stopLogging - Error: ", e);
		}
	}


	/**
	 * collectAllLogFiles
	 * @param ctx
	 * @param log_files
	 * @return
	 */
	static int collectAllLogFiles(Context ctx, ArrayList<File> log_files)
	{
		// Same oldest-first insertion sort as getDiagnosticFileList, over log files and .txt files
		// together.
		try {
			log_files.clear();

			/* Get the list of files. */
			File[] f = ctx.getFilesDir().listFiles(LogService::isOsmoLogOrTxtFile);

			if (f != null) {
				for (File file: f) {
					boolean ins = false;
					for (int i = 0; i < log_files.size(); i++) {
						if (file.lastModified() < log_files.get(i).lastModified()) {
							log_files.add(i, file);
							ins = true;
							break;
						}
					}
					if (!ins) {
						log_files.add(file);
					}
				}
			}
		} catch (Exception e){
			log_files.clear();
		}
		return log_files.size();
	}
	
	/**
	 * Same sort over log files only; used to pick the file to reuse and the files to trim.
	 */
	private static int collectOsmoLogFiles(Context ctx, ArrayList<File> log_files) {
		try {
			log_files.clear();

			File[] files = ctx.getFilesDir().listFiles(LogService::isOsmoLogFile);

			if (files != null) {
				for (File file : files) {
					boolean ins = false;
					for (int i = 0; i < log_files.size(); i++) {
						if (file.lastModified() < log_files.get(i).lastModified()) {
							log_files.add(i, file);
							ins = true;
							break;
						}
					}
					if (!ins) {
						log_files.add(file);
					}
				}
			}
		} catch (Exception e){
			log_files.clear();
		}
		return log_files.size();
	}
	
	/**
	 * Gives e.g. "03-03 14:05:09.123"; a new SimpleDateFormat per call keeps formatter instances
	 * from being shared between logging threads.
	 */
	private static String currentTimestamp() {
		SimpleDateFormat	sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
		return sdf.format(Calendar.getInstance().getTime());
	}

	private static boolean isDiagnosticTxtFile(File pathname){
		String filename = pathname.getName();

		// Same test as isTxtFile; used to find the diagnostics file that createDiagnosticsFile has
		// just made.
		return filename.endsWith("txt");
	}
	
	private static boolean isOsmoLogOrTxtFile(File pathname)
	{
		String filename = pathname.getName();
		
		// Matches both kinds of file so trimLogFiles with a limit of zero can remove them all.
		return (filename.startsWith("OSMO") && filename.endsWith(".log")) || (filename.endsWith("txt") );
	}

	
	/**
	 * initialize
	 * 
	 * @param ctx
	 */
	private void initialize(Context ctx)
	{
		// The reader thread passes this stored context to every write.
		this.context = ctx.getApplicationContext();
		
		try{
			android.util.Log.d("OSMO", LOG_TAG + " init");


			// The level is reread on every initialize, and the flags are reset so
			// handleStartCommand goes on to start a new thread.
			logState = DefaultPrefs.getLogLevel(ctx);
			logThread  = null;

			ensureLogFolder();

			logging = false;
			serviceStarted = false;
									
			handleStartCommand();
		} catch(Exception e){
			android.util.Log.e("OSMO", LOG_TAG + " init Error: ", e);
		}
	}


	/**
	 * writeLegibleLine - Writes the line to the desired log.
	 * 
	 * @param ctx
	 * @param line
	 */
	public static void writeLegibleLine( Context ctx, String line)
	{
		// Throwable is caught so a diagnostics failure never reaches the caller; the line, or an
		// EMPTY/NULL marker, is reported instead.
		try {
			writeDiagnosticLine(ctx, line);
		} catch (Throwable t) {
			android.util.Log.e("OSMO", LOG_TAG + " Diagnostics line '" + (TextUtils.isEmpty(line) ? "EMPTY/NULL" : line) + "' cannot be logged.", t);
		}
	}
	
	private static synchronized void ensureLogFolder()
	{
			File dir = new File( getNorriLioDir() );
			// mkdirs returns false when the folder already exists or cannot be made, so only an
			// actual creation is logged.
			if( dir.mkdirs() )
				android.util.Log.d("OSMO", LOG_TAG + " Log folder created");
	}

	/**
	 * Restart the ability of the log.
	 */
	public void restart(Context context) {
		// Stopping first ends the old session and closes the streams before initialize starts a
		// new thread.
		stopLogging();
		initialize(context);
	}
	
}
