package com.fennora.osmo.cc;

/** The network's part toward the native SIP stack stand-in (stubs/native/OsmoSipUA.c), as a test plays it. */
public final class SipNetwork {
    private SipNetwork() {
    }

    /** A voice call from this number (and name) reaches the stack, which reports it to the app at once. */
    public static native void incomingCall(String number, String name);

    /** The far end or the PBX releases the call; the stack reports it ended. */
    public static native void release();
}
