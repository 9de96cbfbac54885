/*
 * Queues the session SOAP operations: login, logout, re-login and renewLogin. Each call goes to
 * WebService.AddRequest, and the calls differ in numeric code, operation name, parameters, the
 * object passed after the listener and the status label. login and relogin both call the "login"
 * operation. login sends binary platform info and a mobile number. relogin sends only the
 * credentials stored in LocalUser and passes that user along with the request.
 */
package com.telderen.osmc.webservice;

import android.util.Log;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.WebService;
import com.jalnoren.osmc.webservice.osmc.PlatformInfo;

public class OSMCService {

    public static void login(WebService.Listener listener, String username, String password, PlatformInfo platformInfo, String mobile) {
        // The log tag is the simple class name, so it follows renames.
        Log.d(OSMCService.class.getSimpleName(), "SOAP login:");
        // The platform info is encoded with fixed arguments, independent of any user's
        // descriptor-version capability, because no user is logged in yet.
        final PlatformInfo.Binary binaryPlatformInfo = (PlatformInfo.Binary) platformInfo.getBinaryObject(false, 0);
        WebService.AddRequest(
                1537, 9, "login",
                new WebService.Parameter[]{
                        new WebService.Parameter("username", username),
                        new WebService.Parameter("password", password),
                        new WebService.Parameter("platform", binaryPlatformInfo),
                        new WebService.Parameter("mobilePhoneNumber", mobile)
                },
                listener,
                true, null, "LoggingIn", 1, false, false);
    }

    /**
     * logout and renewLogin send no parameters, so the server has to identify the session without
     * them.
     */
    public static void logout(WebService.Listener listener) {
        WebService.AddRequest(
                1540, 9, "logout",
                new WebService.Parameter[]{},
                listener,
                true, null, "LoggingOut", 1, true, false);
    }

    public static void relogin(WebService.Listener listener, LocalUser user) {
        WebService.AddRequest(
                1539, 9, "login",
                new WebService.Parameter[]{
                        new WebService.Parameter("username", user.getSymphoniaUserId()),
                        new WebService.Parameter("password", user.getPassword())
                },
                listener,
                true, user, "LoggingIn", 1, false, false);
    }

    public static void renewLogin(WebService.Listener listener, LocalUser localUser) {
        WebService.AddRequest(
                1538, 9, "renewLogin",
                new WebService.Parameter[]{
                },
                listener,
                true, localUser, "RenewingLogin", 1, true, false);
    }

}
