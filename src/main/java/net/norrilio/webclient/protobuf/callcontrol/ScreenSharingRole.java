/*
 * Three String constants in an annotation type kept only in source; code uses them as plain
 * constants.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScreenSharingRole {
    String UNKNOWN = "UNKNOWN", PRESENTER = "PRESENTER", VIEWER = "VIEWER";
}
