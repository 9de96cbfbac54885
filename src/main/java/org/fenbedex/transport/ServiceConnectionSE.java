/*
 * Wraps one HttpURLConnection that is fully configured at construction and forwards each
 * ServiceConnection operation to it. The constructor takes the proxy AppProxy gives for the URL,
 * or a direct connection when that is null, and for https URLs installs a socket factory and, when
 * allowed by the flag, a hostname verifier, both from Security. It then turns on input and output,
 * turns off caches and user interaction and applies the timeout. getConnection exposes the raw
 * connection so callers can ask whether it uses a proxy.
 */
package org.fenbedex.transport;

import android.content.Context;

import com.telderen.osmc.LogToFile;
import com.fennora.osmo.restservice.connection.proxy.AppProxy;
import com.fennora.osmo.restservice.connection.security.Security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ServiceConnectionSE implements ServiceConnection {
    /**
     * Created once per instance and never replaced, so every forwarded call acts on the same
     * connection.
     */
    private HttpURLConnection connection;

    ServiceConnectionSE(String url, boolean allowInvalidSsl, int connection_timeout, Context ctx) throws IOException {
        Proxy proxy = AppProxy.getProxyForUrl(new URL(url));
        if (proxy != null) {
            this.connection = (HttpURLConnection)new URL(url).openConnection(proxy);
        } else {
            this.connection = (HttpURLConnection)new URL(url).openConnection();
        }
        if(url.toLowerCase().startsWith("https://")) {
            try {
                ((HttpsURLConnection) this.connection).setSSLSocketFactory(Security.getSecureSocketFactory(ctx));
            } catch(Exception e) {
                // A failure to install the socket factory is only logged; the connection keeps
                // whatever factory it already had.
                LogToFile.write(6, "ServiceConnectionSE", e.getMessage());
            }
            // The instanceof test guards the cast in case the opened connection is not an
            // HttpsURLConnection.
            if(allowInvalidSsl && this.connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) this.connection).setHostnameVerifier(Security.getAllowAllHostnameVerifier());
            }
        }

        this.connection.setUseCaches(false);
        this.connection.setAllowUserInteraction(false);
        // Output must be enabled or getOutputStream would refuse the POST body.
        this.connection.setDoOutput(true);
        this.connection.setDoInput(true);

        // One value, in milliseconds, sets both limits, so 30000 allows up to 30 seconds to
        // connect and another 30 seconds per read.
        if(connection_timeout > 0) {
            this.connection.setConnectTimeout(connection_timeout);
            this.connection.setReadTimeout(connection_timeout);
        }

        LogToFile.write(4, "ServiceConnectionSE", "Proxy = "+connection.usingProxy()+" - InvalidSSL = "+allowInvalidSsl+" - Timeout = "+connection_timeout);
    }

    @Override
    public void connect() throws IOException {
        this.connection.connect();
    }

    @Override
    public void disconnect() {
        this.connection.disconnect();
    }

    /**
     * Exposed so HttpTransportSE can query usingProxy on the raw connection.
     */
    public HttpURLConnection getConnection() {
        return this.connection;
    }

    @Override
    public InputStream getErrorStream() {
        return this.connection.getErrorStream();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // For an HTTP error status this throws, which is what sends HttpTransportSE to
        // getErrorStream.
        return this.connection.getInputStream();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return this.connection.getOutputStream();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        this.connection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String string, String soapAction) {
        this.connection.setRequestProperty(string, soapAction);
    }
}
