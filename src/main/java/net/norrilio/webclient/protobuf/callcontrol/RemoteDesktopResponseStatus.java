/*
 * Groups the two status strings as constants. SOURCE retention keeps the annotation out of class
 * files.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RemoteDesktopResponseStatus {
    String
        ACCEPTED = "ACCEPTED",
        DENIED   = "DENIED"
    ;
}
