/*
 * Static helpers that build or fire Android intents for e-mail, dialing, voicemail, contacts, the
 * call log, browsing, web search and maps, plus a phone-number suffix comparison. Methods that
 * start an activity themselves catch ActivityNotFoundException, log it and show a toast instead of
 * throwing. The methods only return a ready Intent to the caller. They share no state beyond the
 * log tag.
 */
package com.fennora.osmo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * helper function for Intent
 *
 */
public class IntentUtils {
	private final static String TAG = "[IntentUtils]";

	/**
	 * Adds the address, subject and body extras only when they are present, so a null or empty
	 * value leaves its extra out instead of sending an empty one.
	 */
	private static Intent createEmailIntent(String[] addresses, String body, String subject) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		if (addresses != null && addresses.length > 0)
			emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
		if (!TextUtils.isEmpty(subject)) {
			Log.d(TAG, "create email: SUBJECT: " + subject);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!TextUtils.isEmpty(body)) {
			Log.d(TAG, "create email: BODY: " + body);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		}
		return emailIntent;
	}

	/**
	 * Uses a MIME type and no data URI, so the system resolves the call-log viewer by type alone.
	 */
	public static Intent createCallLogIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setType("vnd.android.cursor.dir/calls");
		return intent;
	}

	/**
	 * Appends abId to the contacts content URI, e.g. "42" becomes .../contacts/42. CLEAR_TOP drops
	 * any activities above an existing instance of the target in its task.
	 */
	public static Intent createNativeShowContactIntent(String abId) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, abId));
		return i;
	}

	/**
	 * Reads the "osv_vm" preference. If it is set, the intent calls that number directly with
	 * ACTION_CALL. If context is null or the value is empty, it falls back to a plain dialer with
	 * no number.
	 */
	public static Intent createVmIntent(Context context) {
		Intent intent;
		String suppliedVmNumber = "";
		if (context != null)
			suppliedVmNumber = PreferenceManager.getDefaultSharedPreferences(context).getString("osv_vm", "");

		if (!TextUtils.isEmpty(suppliedVmNumber)) {
			// The stored value goes to Uri.parse with "tel:" added, as dialViaSim does.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + suppliedVmNumber));
		} else {
			intent = new Intent(Intent.ACTION_DIAL);
		}
		return intent;
	}

	/**
	 * Opens the dialer prefilled with the number and does not place the call. The result is true
	 * whether or not a dialer activity was found.
	 */
	public static boolean dialViaSim(Context context, String dialNumber) {
		try {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:"+dialNumber));
			context.startActivity(dialIntent);

		} catch (android.content.ActivityNotFoundException e) {
			Log.e(TAG, "Activity Not Found for DIAL action");
			Toast.makeText(context, R.string.cannot_make_call, Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * To compare strings, with one has prefix "+" and one prefix "00" or "+49" and "0049"
	 * @param str string to compare
	 * @param strRef reference string
	 */
	public static boolean endsWith(String str, String strRef) {
		// Rejects empty input up front, because an empty string is a suffix of every string and
		// would otherwise match anything.
		if (str.isEmpty() || strRef.isEmpty()) {
			Log.i(TAG, "UC or SIP number is empty");
			return false;
		}

		// Turns the first "+" into "00" so both notations compare alike: "+4989123" becomes
		// "004989123", which ends with "89123", so comparing it with "89123" returns true.
		str = str.replaceFirst("\\+", "00");
		strRef = strRef.replaceFirst("\\+", "00");

		// Checks the shorter string as a suffix of the longer one. When the lengths are equal, the
		// strRef.endsWith(str) branch is true only for identical strings.
		if (str.length() > strRef.length()) {
			return str.endsWith(strRef);
		}
		return strRef.endsWith(str);
	}

	public static void invokeWebBrowser(@NonNull Context context, Uri uri) {
		Intent intent;
		try {
			Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Wraps the view intent in a chooser so the user picks the app each time.
			intent = Intent.createChooser(mIntent, context.getString(R.string.activity_selector_text));

			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Log.e(TAG, "Activity Not Found for View action");
			Toast.makeText(context, R.string.cannot_find_browser, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Unlike invokeWebBrowser, this does not catch ActivityNotFoundException, so a missing handler
	 * reaches the caller.
	 */
	public static void invokeWebSearch(Activity activity, Uri uri) {
		Intent i = new Intent(Intent.ACTION_WEB_SEARCH);
		i.setData(uri);
		activity.startActivity(i);
	}

	/**
	 * Clears extras, action and data on the activity's current intent so a later read of
	 * getIntent() does not act on the same request twice.
	 */
	public static void resetIntentData(Activity activity) {
		if (activity != null) {
			Log.d(TAG, "Clear intend data and extras for " + activity.getLocalClassName());
			activity.getIntent().replaceExtras(new Bundle());
			activity.getIntent().setAction("");
			activity.getIntent().setData(null);
		}
	}

	public static void sendEmail(Context context, String[] to, String body,
								 String subject) {
		Intent intent;
		try {
			intent = createEmailIntent(to, body, subject);
			// Collect this app's own activities that can handle the e-mail intent.
			List<ComponentName> finalActivityList = new ArrayList<ComponentName>();
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent,0);
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;
				// The comparison ignores case and matches only this one package name, so handlers
				// from other apps are never added to the list.
				if ("com.torrovo.osmo".equalsIgnoreCase(packageName)) {
					finalActivityList.add(new ComponentName(packageName, info.activityInfo.name));
				}
			}

			// The chooser wraps the same intent that was queried above, so the listed components
			// are among its candidates.
			Intent chooserIntent = Intent.createChooser(intent, context
					.getString(R.string.activity_selector_text));
			// Exclude them from the chooser when there is no message body
			if (TextUtils.isEmpty(body)) {
				chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, finalActivityList.toArray(new Parcelable[]{}));
			}
			context.startActivity(chooserIntent);
		} catch (android.content.ActivityNotFoundException e) {
			Log.e(TAG, "Activity Not Found for SEND e-mail");
			Toast.makeText(context, R.string.cannot_find_email_client, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * url is parsed as-is and must already be a URI that a map or viewer app accepts.
	 */
	public static void showMapAtLatLong(Activity activity, String url) {
		final Intent geoIntent = new Intent(Intent.ACTION_VIEW);
		geoIntent.setData(Uri.parse(url));
		activity.startActivity(geoIntent);
	}
}
