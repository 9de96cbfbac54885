/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers.
 */
package org.fenbedex;

import java.io.IOException;

/** A SOAP Fault read from a response Body; thrown by the transport and by getResponse. */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    @Override
    public String getMessage() {
        return faultstring;
    }
}
