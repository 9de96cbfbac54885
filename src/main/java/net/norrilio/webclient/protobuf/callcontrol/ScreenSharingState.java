/*
 * Five String constants declared in an annotation type that is dropped at compile time; the
 * constants stay usable as values.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScreenSharingState {
    String UNKNOWN = "UNKNOWN", DISABLED = "DISABLED", ENABLED = "ENABLED", 
            STARTED = "STARTED", STOPPED = "STOPPED";
}
