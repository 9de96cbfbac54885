/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers (ServiceConnectionSE implements it).
 */
package org.fenbedex.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** One HTTP exchange as the transport drives it. */
public interface ServiceConnection {
    void connect() throws IOException;

    void disconnect();

    InputStream getErrorStream();

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String name, String value);
}
