/*
 * Application subclass that starts crash reporting, analytics and logging and tracks whether the
 * whole process is in the foreground. Process lifecycle events flip the static isInBackground
 * flag. On resume it refreshes REST connectivity, reconnects SIP when push is supported, and
 * reloads MDM restrictions. On stop it schedules a delayed disconnect. A separate activity
 * callback remembers the resumed activity and, when MDM values changed, asks the user on the tab
 * activity whether to apply them.
 */
package com.fennora.osmo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;

import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.mdm.MDMManager;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.OsmoTabActivity;
import com.fennora.osmo.util.UserLoginHandler;
import com.torrovo.osmo.R;
import com.torrovo.osmo.integration.Analytics;
import com.torrovo.osmo.integration.CrashReporting;
import com.torrovo.osmo.push.OsmoFcm;

/**
 * Also acts as WorkManager's configuration provider through getWorkManagerConfiguration.
 */
public class OsmoApplication extends Application implements LifecycleObserver, Configuration.Provider{

	/**
	 * Keeps the application context, set in onCreate, for static access from code without a
	 * Context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context osmoAppContext;
	/**
	 * Starts true, so code reading it before the first resume event treats the app as
	 * backgrounded.
	 */
	public static boolean isInBackground = true;
	private Activity activeActivity;
	private MDMManager mdmManager;
	private boolean mdmConfigListening = false;

	private void prepare() {
	}

	/**
	 * The MDM manager is created lazily on first foreground and reused until onAppDestroyed clears
	 * it.
	 */
	public void onMoveToForeground() {
		isInBackground = false;

		if (OsmoFcm.getPushNotificationSupport(this)) {
			RestService.getInstance().refreshConnectivity(this);
			SipEngine sip = OsmoService.sip;
			if (sip != null) {
				sip.changeSipConnectionToConnected();
			}
		}

		if (mdmManager == null) {
			mdmManager = new MDMManager(this);
		}

		// The result of loadMDMRestrictions marks whether a change is waiting for the user to
		// confirm in the dialog shown on resume.
		Bundle appRestrictions = mdmManager.getManager().getApplicationRestrictions();
		mdmManager.hasPendingChanges = mdmManager.loadMDMRestrictions(appRestrictions);
		mdmConfigListening = mdmManager.listenForManagedConfigChanges();
	}

	public void onMoveToBackground() {
		isInBackground = true;
		// The delay is 60000 ms, i.e. 60 seconds.
		OsmoService.startDelayedDisconnection(this, 60000L, "on move to background event");
	}

	/**
	 * Unregisters only when listening was reported as started, so the manager never unregisters a
	 * receiver it did not register.
	 */
	public void onAppPaused() {
		isInBackground = true;
		if (mdmManager != null && mdmConfigListening){
			mdmManager.unRegisterRestrictionsReceiver();
		}
	}
	public void onAppDestroyed(){
		isInBackground = true;
		if (mdmManager != null)
			mdmManager = null;
	}

	/**
	 * Only ON_RESUME has RESUMED as its target state, so it alone reaches onMoveToForeground.
	 * ON_CREATE and ON_START match no branch and are ignored.
	 */
	private void onLifecycleEvent(@SuppressWarnings("unused") LifecycleOwner source, Lifecycle.Event event) {
		if (event.getTargetState().isAtLeast(Lifecycle.State.RESUMED)) {
			onMoveToForeground();
		} else if (event == Lifecycle.Event.ON_STOP) {
			onMoveToBackground();
		} else if (event == Lifecycle.Event.ON_PAUSE) {
			onAppPaused();
		} else if (event == Lifecycle.Event.ON_DESTROY) {
			onAppDestroyed();
		}
	}

	private void registerActivityCallbacks() {
		this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityPaused(@NonNull Activity activity) {
			}

			@Override
			public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
			}
			@Override
			public void onActivityResumed(@NonNull Activity activity) {
				// Updated on every resume and never cleared, so it can still point at an activity
				// that has since stopped.
				activeActivity = activity;
				// Shows the dialog only on OsmoTabActivity; resuming any other activity leaves the
				// pending flag untouched.
				if (mdmManager != null && mdmManager.hasPendingChanges && activity instanceof OsmoTabActivity) {
					AlertDialog.Builder localModeBuilder = new AlertDialog.Builder(activity);
					localModeBuilder.setTitle(R.string.mdmImportant);
					localModeBuilder.setMessage(R.string.mdmValuesChangedDialog);
					localModeBuilder.setPositiveButton(R.string.yes, (dialog, which) -> acceptMdmChanges(activity, dialog, which));
					localModeBuilder.setNegativeButton(R.string.no, (dialog,which) -> rejectMdmChanges(dialog, which));
					AlertDialog localModeDialog = localModeBuilder.create();
					localModeDialog.show();
				}
			}

			@Override
			public void onActivityStarted(@NonNull Activity activity) { }

			@Override

			public void onActivityStopped(@NonNull Activity activity) {

			}

			@Override

			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

			}

			@Override



			public void onActivityDestroyed(@NonNull Activity activity) {
			}

			private void acceptMdmChanges(Activity activity, DialogInterface dialog, @SuppressWarnings("unused") int which) {
				// Clears the flag before refreshing the login, so the next resume does not ask
				// again.
				mdmManager.hasPendingChanges = false;
				UserLoginHandler.refreshLoginForMDM(activity, mdmManager);
			}

			private void rejectMdmChanges(DialogInterface dialog, @SuppressWarnings("unused") int which) {
				// Leaves the flag set, so the dialog comes back the next time OsmoTabActivity
				// resumes.
				mdmManager.hasPendingChanges = true;
				dialog.dismiss();
			}
		});
	}

	private void observeProcessLifecycle() {
		// Routes every process lifecycle event through onLifecycleEvent.
		ProcessLifecycleOwner.get().getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleEvent);
	}

	@Deprecated
	public static Context getOsmoAppContext() {
		return osmoAppContext;
	}

	@VisibleForTesting
	public static void setOsmoContext(Context osmoAppContext) {
		OsmoApplication.osmoAppContext = osmoAppContext;
	}

	public Activity getActiveActivity() {
		return activeActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prepare();
		setOsmoContext(getApplicationContext());

		CrashReporting.initializeCrashlytics(this);
		Analytics.initializeAnalytics(this);

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		osmoAppContext = getApplicationContext();
		observeProcessLifecycle();
		registerActivityCallbacks();
		Log.initLog(this);
		VersionUpgrade.checkVersionUpgrade(this);
	}

	@Override
	@NonNull
	public Configuration getWorkManagerConfiguration() {
		// Sets WorkManager's logging to INFO and keeps every other setting at its default.
		return new Configuration.Builder()
				.setMinimumLoggingLevel(android.util.Log.INFO)
				.build();
	}
}
