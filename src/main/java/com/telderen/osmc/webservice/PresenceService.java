/*
 * Queues presence web-service requests: reading and setting presence status, free-form note,
 * location and time zone, and managing presence subscriptions. Each method builds named parameters
 * and passes them to WebService.AddRequest with its own request id. The listener gets that id back
 * in onServiceCallFinished, along with the tag given here. Most setters pass the value they send
 * as the tag, so the listener learns which value a reply confirms. Methods that fill in the
 * logged-in user's id dereference LocalUser.getLoggedInUser() directly and need a user to be
 * logged in.
 */
package com.telderen.osmc.webservice;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.WebService;
import com.jalnoren.TimeZone;

import java.util.Vector;

public class PresenceService {

    /**
     * Accepts another user's request to watch the logged-in user's presence. The logged-in user is
     * the presentity, and the subscriber string is returned as the tag.
     */
    public static void acceptSubscription(WebService.Listener listener, String subscriber) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("subscriber", subscriber);
        WebService.AddRequest(517, 3, "acceptSubscription", parameters, listener,
                true, subscriber, "AcceptingPresenceSubscription", 45055, true, true);
    }

    /**
     * Sends exactly the same request as acceptSubscription, with id 517, so the listener cannot
     * distinguish allow from accept.
     */
    public static void allowSubscription(WebService.Listener listener, String subscriber) {
        acceptSubscription(listener, subscriber);
    }

    /**
     * Mirrors acceptSubscription but uses request id 529; the subscriber is again the tag.
     */
    public static void blockSubscription(WebService.Listener listener, String subscriber) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("subscriber", subscriber);
        WebService.AddRequest(529, 3, "blockSubscription", parameters, listener,
                true, subscriber, "BlockingPresenceSubscription", 45055, true, true);
    }

    /**
     * Takes the watcher explicitly and never reads LocalUser, so it works for any watcher. The tag
     * is null, so the listener can only go by the result.
     */
    public static void getPresenceStatus(Vector presentities, String watcher, WebService.Listener listener) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentities", presentities);
        parameters[1] = new WebService.Parameter("watcher", watcher);
        WebService.AddRequest(514, 3, "getPresenceStatus", parameters, listener,
                true, null, "UpdatingPresenceStates", 1, true, true);
    }

    /**
     * Single-user form of getPresenceStatus, with request id 515 and a null tag.
     */
    public static void getPresenceUserStatus(String presentity, String watcher, WebService.Listener listener) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", presentity);
        parameters[1] = new WebService.Parameter("watcher", watcher);
        WebService.AddRequest(515, 3, "getPresenceStatusEntry", parameters, listener,
                true, null, "RetrievingUserPresenceStatus", 1, true, true);
    }

    /**
     * Shortcut for the logged-in user's own note; the three-argument overload accepts any user id.
     */
    public static void getUserFreeFormNote(WebService.Listener listener, Object tag) {
        getUserFreeFormNote(listener, tag, LocalUser.getLoggedInUser().getSymphoniaUserId());
    }

    public static void getUserLocation(WebService.Listener listener, Object tag) {
        getUserLocation(listener, tag, LocalUser.getLoggedInUser().getSymphoniaUserId());
    }

    public static void getUserTimeZone(WebService.Listener listener, Object tag) {
        getUserTimeZone(listener, tag, LocalUser.getLoggedInUser().getSymphoniaUserId());
    }

    /**
     * The status filter is boxed and passed as the tag, so replies to queries with different
     * filters can be told apart.
     */
    public static void querySubscriberList(WebService.Listener listener, String presentity, int statusFilter) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", presentity);
        parameters[1] = new WebService.Parameter("status", statusFilter);
        WebService.AddRequest(516, 3, "querySubscriberList", parameters, listener,
                true, Integer.valueOf(statusFilter), "QueryingSubscriberList", 45055, true, true);
    }

    /**
     * Mirrors acceptSubscription but uses request id 518.
     */
    public static void rejectSubscription(WebService.Listener listener, String subscriber) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("subscriber", subscriber);
        WebService.AddRequest(518, 3, "rejectSubscription", parameters, listener,
                true, subscriber, "RejectingPresenceSubscription", 45055, true, true);
    }

    /**
     * The status id is both sent and returned as the tag, boxed as an Integer.
     */
    public static void setPresenceStatus(int presenceStatusId, WebService.Listener listener) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("statusId", presenceStatusId);
        WebService.AddRequest(513, 3, "setPresenceUserStatus", parameters, listener,
                true, Integer.valueOf(presenceStatusId), "SettingUserPresenceStatus", 32767, true, true);
    }

    public static void setUserFreeFormNote(WebService.Listener listener, String note) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("freeFormNote", note);
        WebService.AddRequest(524, 3, "setUserFreeFormNote", parameters, listener,
                true, note, "SettingUserFreeFormNote", 45055, true, true);
    }

    public static void setUserLocation(WebService.Listener listener, String location) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", LocalUser.getLoggedInUser().getSymphoniaUserId());
        parameters[1] = new WebService.Parameter("location", location);
        WebService.AddRequest(520, 3, "setUserLocation", parameters, listener,
                true, location, "SettingUserLocation", 45055, true, true);
    }

    public static void setUserTimeZone(WebService.Listener listener, TimeZone timeZone) {
        WebService.Parameter[] parameters = new WebService.Parameter[2];
        parameters[0] = new WebService.Parameter("presentity", LocalUser.getLoggedInUser().getSymphoniaUserId());
        // Only the zone's id string is sent, while the whole TimeZone object rides along as the
        // tag. A null timeZone throws here before any request is queued.
        parameters[1] = new WebService.Parameter("timeZone", timeZone.getID());
        WebService.AddRequest(522, 3, "setUserTimeZone", parameters, listener,
                true, timeZone, "SettingUserTimeZone", 45055, true, true);
    }

    public static void subscribe(WebService.Listener listener, String number) {
        WebService.Parameter[] parameters = new WebService.Parameter[3];
        // The roles are reversed from the other subscription calls: the given number is the
        // presentity and the logged-in user is the subscriber.
        parameters[0] = new WebService.Parameter("presentity", number);
        parameters[1] = new WebService.Parameter("subscriber", LocalUser.getLoggedInUser().getSymphoniaUserId());
        // 3 equals UserPresenceStatus | AggMediaPresenceVoice (0x01 | 0x02), so both items are
        // requested.
        parameters[2] = new WebService.Parameter("presenceItems", 3);
        WebService.AddRequest(526, 3, "subscribe", parameters, listener,
                true, number, "Subscribing", 45055, true, true);
    }

    /**
     * Unlike the two-argument overloads, this one takes a presentity that can be any user id.
     */
    public static void getUserFreeFormNote(WebService.Listener listener, Object tag, String userId) {
        WebService.Parameter[] parameters = new WebService.Parameter[1];
        parameters[0] = new WebService.Parameter("presentity", userId);
        WebService.AddRequest(525, 3, "getUserFreeFormNote", parameters, listener,
                true, tag, "GettingUserFreeFormNote", 45055, true, true);
    }

    public static void getUserLocation(WebService.Listener listener, Object tag, String userId) {
        WebService.Parameter[] parameters = new WebService.Parameter[1];
        parameters[0] = new WebService.Parameter("presentity", userId);
        WebService.AddRequest(521, 3, "getUserLocation", parameters, listener,
                true, tag, "GettingUserLocation", 45055, true, true);
    }

    public static void getUserTimeZone(WebService.Listener listener, Object tag, String userId) {
        WebService.Parameter[] parameters = new WebService.Parameter[1];
        parameters[0] = new WebService.Parameter("presentity", userId);
        WebService.AddRequest(523, 3, "getUserTimeZone", parameters, listener,
                true, tag, "GettingUserTimeZone", 45055, true, true);
    }

    /**
     * Bit flags that can be OR-ed together to form the presenceItems value that subscribe sends.
     */
    public static class PresenceSubscribeItems {
        public static final int UserPresenceStatus = 0x01;
        public static final int AggMediaPresenceVoice = 0x02;
    }
}
