package com.jalnoren.osmc;

import com.jalnoren.TimeZone;
import com.jalnoren.osmc.webservice.contact.BasicContact64;
import com.jalnoren.osmc.webservice.virtualconference.VirtualConference;

/**
 * Implemented by local user owning a symphonia user id.
 *
 */
public interface ILocalUser {

	/**
	 *@return the user identifier in the Symphonia context
	 */
	public String getSymphoniaUserId();

	public VirtualConference getConferenceByConferenceId(String conferenceId);

	public BasicContact64 getContactByCommunicationAddress(String communicationAddress);

	public BasicContact64[] getContactsBySymphoniaUserId(String symphoniaUserId);

	public TimeZone getCurrenTimeZone();

	public String getDefaultLocale();

	public String getEMailAddress();
}
