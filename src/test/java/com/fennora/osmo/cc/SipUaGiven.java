package com.fennora.osmo.cc;

/** What the app last gave a setter of the native SIP stack stand-in (stubs/native/OsmoSipUA.c records it). */
public final class SipUaGiven {
    private SipUaGiven() {
    }

    /** The arguments of the last call of this native (e.g. "setAudioCodecs"), comma-separated; null if never called. */
    public static native String get(String nativeName);
}
