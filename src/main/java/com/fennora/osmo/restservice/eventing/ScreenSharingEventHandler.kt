/*
 * Updates screen-sharing state from events. The start-like states "PRESENTER_MODIFIED", "CREATED"
 * and "RUNNING" notify ScreenShare with the conference id. The stop-like states reset
 * CallControl's status to "UNKNOWN" only for ScreenShare's stored conference. Other states are
 * ignored.
 */
package com.fennora.osmo.restservice.eventing

import android.content.Context
import com.fennora.osmo.restservice.servlet.CallControl
import com.fennora.osmo.restservice.servlet.ScreenShare
import net.norrilio.webclient.protobuf.callcontrol.ScreenSharing

/**
 * object to handle received restEvents (such as screen sharing)
 */
object ScreenSharingEventHandler {

    @JvmStatic
    fun manageEvent(context: Context, event: ScreenSharing) {
            if ( (event.state == "PRESENTER_MODIFIED") || (event.state == "CREATED") || (event.state == "RUNNING")) {
                ScreenShare.getInstance().notifyScreenShare(event.conferenceId)
            }
            else if ((event.state == "PRESENTATION_STOPPED") || (event.state == "TERMINATED")) {
                // Stop events for any conference other than the one ScreenShare recorded are
                // ignored.
                if (event.conferenceId == ScreenShare.getInstance().getConfId121()) {
                    // The || chain short-circuits, so getConfID() is reached only when a
                    // conference exists. The flag is true when there is no conference, its ID is
                    // null or empty, or its ID equals the event's. For example, with no existing
                    // conference the status is reset.
                    val isInside: Boolean = (CallControl.getInstance().getExistingConference() == null) ||
                            ((CallControl.getInstance().getExistingConference().getConfID() == null) ||
                                    (CallControl.getInstance().getExistingConference().getConfID().length == 0)) ||
                            ((CallControl.getInstance().getExistingConference().getConfID()
                                .equals(event.conferenceId)))
                    if (isInside) {
                        CallControl.getInstance().setScreenShareStatusString("UNKNOWN")
                    }
                }
            }
        }

}
