/*
 * Callbacks a socket client uses to report incoming text messages, opening, closing, errors, state
 * names and connect errors back to its owner.
 */
package com.fennora.osmo.restservice.eventing.ws;

public interface WebSocketConnectorListener {
    public abstract void onMessage(String message);

    public abstract void onSocketOpen();

    public abstract void onSocketClosed(boolean remote);

    public abstract void onSocketError(Throwable exception);

    public abstract void onSocketStateChanged(String state);
    public abstract void onSocketConnectError(Throwable exception);
}
