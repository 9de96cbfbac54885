/*
 * Converts presence between REST state names, the protobuf PresenceState wrapper and numeric
 * presence codes.
 */
package com.fennora.osmo.util;

import net.norrilio.webclient.protobuf.contact.PresenceState;
import net.norrilio.webclient.protobuf.contact.UserPresenceState;

public class UserPresenceUtil {
    private final String tag = UserPresenceUtil.class.getSimpleName();

    private static UserPresenceUtil instance;

    public static UserPresenceUtil getInstance() {
        if(instance == null)
            instance = new UserPresenceUtil();
        return instance;
    }

    /**
     * Wraps the name unchanged in a UserPresenceState inside a new PresenceState; nothing is
     * validated, so any string is accepted.
     */
    public static PresenceState convertToPresenceState(String restStateType) {
        PresenceState presenceState = new PresenceState();
        UserPresenceState userPresenceState = new UserPresenceState();
        userPresenceState.setState(restStateType);
        presenceState.setUserPresence(userPresenceState);
        return presenceState;
    }

    // Maps a REST presence state to its numeric presence code (0 when unknown)
    public static int convertToPresence64State(String restStateType) {
        // restStateType must not be null, because a switch on a null String throws
        // NullPointerException. Several names share a code: BUSY and IN_A_CALL give 4, and AWAY,
        // OFFLINE and UNAVAILABLE give 3.
        switch (restStateType) {
            case "AVAILABLE":
                return 10;
            case "DND":
                return 1;
            case "AWAY":
                return 3;
            case "BUSY":
            case "IN_A_CALL":
                return 4;
            case "BE_RIGHT_BACK":
                return 2;
            case "IN_MEETING":
                return 5;
            case "OFFLINE":
            case "UNAVAILABLE":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Reverses the mapping above, so only one name per code comes back: 3 gives AWAY even if
     * OFFLINE was encoded, and 0 or any unlisted code gives OFFLINE.
     */
    public static String convertToRestState(int presence) {
        switch (presence) {
            case 10:
                return "AVAILABLE";
            case 1:
                return "DND";
            case 4:
                return "BUSY";
            case 5:
                return "IN_MEETING";
            case 2:
                return "BE_RIGHT_BACK";
            case 3:
                return "AWAY";
            default:
                return "OFFLINE";
        }
    }
}
