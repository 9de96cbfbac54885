package com.fennora.osmo.ui.items;

import android.content.Context;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.ui.OsmoService;

/**
 * A tab has 2 positions: the visible one, which depends on which tabs are currently shown, and
 * the actual one, which does not change.
 * <p>
 * This class converts between the two.
 */
public class TabPosition {

	private boolean onlyUserSettings;
	private boolean conferenceTabHidden;
	private boolean chatHistoryTabHidden;
	private boolean userLoggedIn;

	/**
	 * The number of tabs currently shown.
	 */
	public int COUNT;

	/**
	 * Shifts the position past the hidden tabs: towards the visible position if {@code visible},
	 * towards the actual position otherwise.
	 */
	private int convertPosition(int position, boolean visible) {

		int value;
		int newPosition = position;

		if (visible) {
			value = -1;
		}
		else {
			value = 1;
		}

		if (onlyUserSettings) {
			// Only the settings tabs are shown, so visible 0 maps to actual 4 and back.
			newPosition = position + value * 4;
		}
		else if (!userLoggedIn) {
			// Reached only while both flags are still false, which holds only before
			// hasTabConditionsChanged first runs. Any input then maps to 0 or 4.
			return visible ? 0 : 4;
		}
		else {
			// Order matters. The chat-history shift runs first and can push a position to 3 or
			// more, which the conference check then sees. Example with both tabs hidden: visible 2
			// becomes 3, then actual 4. Actual 4 becomes 3, then visible 2.
			if (chatHistoryTabHidden && newPosition >= 2) {
				newPosition = newPosition + value;
			}
			if (conferenceTabHidden && newPosition >= 3) {
				newPosition = newPosition + value;
			}
		}

		return newPosition;
	}

	/**
	 * Convert the given visible position to an actual position (not visible to user).
	 *
	 * @param position the position to convert.
	 * @return the converted position.
	 */
	public int getActualPosition(int position) {
		int newPosition = convertPosition(position, false);

		Log.v("TabPosition", "convertPositionTo actual: " + position + " -> " + newPosition);
		return newPosition;
	}

	/**
	 * Convert the given actual position to a visible position.
	 *
	 * @param position the position to convert.
	 * @return the converted position.
	 */
	public int getVisiblePosition(int position) {
		int newPosition = convertPosition(position, true);

		Log.v("TabPosition", "convertPositionTo visible: " + position + " -> " + newPosition);
		return newPosition;
	}

	/**
	 * Check whether the tab conditions have changed, resetting COUNT and the tab visibility flags
	 * as needed.
	 *
	 * @return <code>true</code> if tab conditions have changed, <code>false</code> otherwise.
	 */
	public boolean hasTabConditionsChanged(Context context) {
		int count;

		// Both tabs start hidden, so each branch below only has to unhide what is available.
		conferenceTabHidden = true;
		chatHistoryTabHidden = true;

		if (OsmoService.isOn() || OsmoService.isOsmoServiceOn(context)) {
			if (!RestService.isLoggedIn()) {
				// No user logged in
				conferenceTabHidden = chatHistoryTabHidden = true; // Hide Chat History and Conference tab
				onlyUserSettings = false;
				userLoggedIn = true;
				count = 2 + 2;
			}
			else {
				if (OsmoService.isOsmoMode() && !OsmoService.isUCMode()) {
					Log.i("TabPosition", "Downgrade to SIP-only mode. Hide UC tabs.");

					count = 4;
					conferenceTabHidden = chatHistoryTabHidden = true; // Hide Chat History and Conference tab
					onlyUserSettings = false;
					userLoggedIn = true;
				}
				else { // User logged in
					onlyUserSettings = false;
					userLoggedIn = true;

					// Normal tab count
					count = 4;
					// Each unhidden tab adds one, giving 4 to 6 tabs.
					if (RestUser.getInstance().isConferenceAvailable()) { // Conference available
						conferenceTabHidden = false; // Show Conference tab
						count++;
					}
					if (RestConstants.isIMEnabled(context)) { // Instant messaging enabled
						chatHistoryTabHidden = false; // Do not hide Chat History tab
						count++;
					}
				}
			}
		}
		else {
			// Only user settings
			onlyUserSettings = true;
			userLoggedIn = false;
			count = 2;
		}

		boolean changed;
		// COUNT starts at 0 and every branch sets at least 2, so the first call always reports a
		// change.
		if (COUNT != count) {
			changed = true;
			COUNT = count;
		}
		else {
			changed = false;
		}

		Log.d("TabPosition", "tabs hasTabConditionsChanged: " + changed + " (" + count + ") - OsmoService.isOn(): " + OsmoService.isOn() + "/" + OsmoService.isOsmoServiceOn(context) + ", RestService.isLoggedIn(): " + RestService.isLoggedIn() + ", OsmoService.isUCMode(): " + OsmoService.isUCMode() + ", Only user settings: " + onlyUserSettings + ", User logged in: " + userLoggedIn + ", Chat History tab is hidden: " + chatHistoryTabHidden + ", Conference tab is hidden: " + conferenceTabHidden);
		return changed;
	}

	/**
	 * Check whether the visibility of the Chat History tab has to change with the settings.
	 */
	public boolean hasVisibilityWithSettingsChanged(Context context) {
		boolean imTabVisible = RestConstants.isIMEnabled(context);

		// True when the IM setting and the stored hidden flag disagree. That means the tab is
		// shown while IM is off, or hidden while IM is on.
		return imTabVisible == chatHistoryTabHidden;
	}

}
