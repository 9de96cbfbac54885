/*
 * Queues call-control web-service requests on behalf of the logged-in user. Each method builds
 * named parameters, taking the user id from LocalUser, and passes them to WebService.AddRequest.
 * It also passes a request id that the listener later receives in onServiceCallFinished. Every
 * method dereferences LocalUser.getLoggedInUser() directly, so it must only be called while a user
 * is logged in.
 */
package com.telderen.osmc.webservice;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.WebService;
import com.jalnoren.osmc.webservice.bcom.ActiveCall;
import com.jalnoren.osmc.webservice.user.Device;

public class BComService {

    public static void callNumber(WebService.Listener listener, String source, String destination) {
        WebService.Parameter[] parameters = new WebService.Parameter[3];
        parameters[0] = new WebService.Parameter("callingUser", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("sourceNumber", source);
        parameters[2] = new WebService.Parameter("destinationNumber", destination);
        WebService.AddRequest(773, 6, "callNumber", parameters, listener,
                false, null, "StartingSimpleCall",
                16383, true, true);
    }

    public static void handover(WebService.Listener listener, ActiveCall call, Device deviceToHandoverTo) {
        // The call is sent in its binary form, encoded according to whether the user's facade
        // handles descriptor versions.
        ActiveCall.Binary activeCallMsg = (ActiveCall.Binary) call.getBinaryObject(LocalUser.getLoggedInUser().isFacadeAbleToHandleDescriptorVersions(), 0);

        WebService.Parameter[] parameters = new WebService.Parameter[3];
        parameters[0] = new WebService.Parameter("userId", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("call", activeCallMsg);
        parameters[2] = new WebService.Parameter("address", deviceToHandoverTo.getAddress());
        // The original call is passed as the tag, so the listener can tell which call the reply
        // belongs to.
        WebService.AddRequest(775, 6, "handover", parameters, listener,
                false, call, "HandoverActiveCall", 16383, true, true);
    }

    public static void queryActiveCalls(WebService.Listener listener) {
        WebService.Parameter[] parameters = new WebService.Parameter[1];
        parameters[0] = new WebService.Parameter("userId", LocalUser.getLoggedInUser().getSymphoniaUserId());
        WebService.AddRequest(774, 6, "getActiveCalls", parameters, listener,
                false, null, "QueryingActiveCalls", 16383, true, false);
    }

    public static void queryExtendedActiveCalls(WebService.Listener listener) {
        WebService.Parameter[] parameters = new WebService.Parameter[1];
        parameters[0] = new WebService.Parameter("userId", LocalUser.getLoggedInUser().getSymphoniaUserId());
        // Shares id 774 with queryActiveCalls, so a listener cannot tell the two replies apart by
        // id; ExtendedActiveCallsList parses a 774 reply as extended calls.
        WebService.AddRequest(774, 6, "getExtendedActiveCalls", parameters, listener,
                false, null, "QueryingExtendedActiveCalls", 16383, true, false);
    }
}
