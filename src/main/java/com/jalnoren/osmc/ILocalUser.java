package com.jalnoren.osmc;

/**
 * Implemented by local user owning a symphonia user id.
 *
 */
public interface ILocalUser {

	/**
	 *@return the user identifier in the Symphonia context
	 */
	public String getSymphoniaUserId();
}
