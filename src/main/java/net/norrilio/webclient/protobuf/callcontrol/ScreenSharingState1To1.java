/*
 * Five String constants inside an annotation type with source retention, so the annotation is
 * discarded at compile time while the constants remain available.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScreenSharingState1To1 {
    String CREATED = "CREATED", RUNNING = "RUNNING", PRESENTATION_STOPPED = "PRESENTATION_STOPPED",
            TERMINATED = "TERMINATED", PRESENTER_MODIFIED = "PRESENTER_MODIFIED";
}
