package com.telderen.osmc;

/**
 * What the SOAP UC layer reports to the app, through OsmoEngine. UCEngine implements it.
 */
public interface UCToOsmoInterface {
    void broadcastActiveCallUpdate();

    void broadcastPresenceStatusUpdate();

    void errorResponse(String message);

    void loginResponse(String message, String osmoData, String exception);

    void reloginResponse(String serverAddress, String message);
}
