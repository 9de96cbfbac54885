/*
 * Sends a SOAP envelope as an HTTP POST and parses the reply back into the same envelope. Each
 * call builds the request bytes, opens a new ServiceConnectionSE, writes the body, then reads the
 * normal response stream or, after an IOException, the error stream. When the underlying
 * connection reports a proxy, the whole reply is buffered and cut to start at the XML declaration
 * before parsing. The connection and stream stay in fields so reset can close them, and a parsed
 * SOAP fault is rethrown to the caller.
 */
package org.fenbedex.transport;

import android.content.Context;
import android.util.Log;

import com.fennora.osmo.restservice.connection.security.Security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.fenbedex.SoapEnvelope;
import org.fenbedex.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport {
    /**
     * Overwritten by each call and read by reset; they hold the most recent call's connection and
     * response stream.
     */
    private ServiceConnection connection;
    private InputStream is;
    /**
     * Passed to every ServiceConnectionSE so it can obtain the socket factory for https URLs.
     */
    private Context ctx;

    public HttpTransportSE(String url, Context ctx) {
        super(url);
        this.ctx = ctx;
    }

    /**
     * A fresh connection per call; a timeout of zero or less leaves the connection's default
     * timeouts.
     */
    private ServiceConnection getServiceConnection(int timeout) throws IOException {
        return new ServiceConnectionSE(url, Security.isAllowInvalidSsl(), timeout, ctx);
    }

    @Override
    public void call(String soapAction, SoapEnvelope envelope, int connection_timeout) throws IOException, XmlPullParserException {
        // A null action is sent as a pair of double quotes, so the SOAPAction header is still set.
        if(soapAction == null)
            soapAction = "\"\"";

        byte[] requestData = createRequestData(envelope);
        // Cleared up front because only the proxy branch below fills it again.
        responseDump = null;
        boolean proxy = false;

        connection = this.getServiceConnection(connection_timeout);
        try {

            connection.setRequestProperty("User-Agent", "kSOAP/2.0");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Connection", "close");
            // The length is the byte count of the encoded envelope, matching exactly what is
            // written below.
            connection.setRequestProperty("Content-Length", "" + requestData.length);
            connection.setRequestMethod("POST");
            connection.connect();

            OutputStream os = connection.openOutputStream();
            os.write(requestData, 0, requestData.length);
            os.flush();
            // The body must be fully written and closed before the input stream is requested.
            os.close();

            connection.connect();
            is = connection.openInputStream();
        } catch (IOException e) {
            //Something went wrong, i.e. http 501, try to get an error stream
            //that may provide some meaningful response.
            is = connection.getErrorStream();
            Log.i("OSMO", "HTTP connection error occured!");
            e.printStackTrace();

            if (is == null) {
                //If not, just give up and throw an IOException
                Log.i("OSMO", "HTTP disconnect");
                connection.disconnect();
                // Rethrows the original exception after disconnecting, so the caller sees the real
                // failure.
                throw e;
            }
        }

        try {
            proxy = false;
            if(((ServiceConnectionSE)connection).getConnection() != null) {
                proxy = ((ServiceConnectionSE)connection).getConnection().usingProxy();
            }
            if(((ServiceConnectionSE)connection).getConnection() instanceof HttpsURLConnection) {
                proxy = ((ServiceConnectionSE)connection).getConnection().usingProxy();
            }
            // With a proxy the reply may carry bytes before the XML; for "abc<?xml ...>" the dump
            // becomes "<?xml ...>", and a reply without a declaration is kept whole. The bytes are
            // decoded and re-encoded with the platform default charset.
            if(proxy) {
                // Buffer the whole response and strip anything before the XML declaration
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int temp = 0;
                while (true) {
                    // Reads one byte at a time until the stream reports end with -1.
                    temp = is.read();
                    if(temp == -1) break;
                    bos.write(temp);
                }
                bos.flush();
                byte[] bArray = bos.toByteArray();
                responseDump = new String(bArray);
                is.close();
                Log.d("OSMO", "HTTP Received Data Proxy: "+responseDump);
                if(responseDump.contains("<?xml"))
                    responseDump = responseDump.substring(responseDump.indexOf("<?xml"));
                bArray = responseDump.getBytes();
                is = new ByteArrayInputStream(bArray);
            }
        } catch(IOException e) {
            Log.d("OSMO", "HTTP read error: "+e.getMessage());
            throw e;
        } catch(Exception e) {
            // Non-IO failures are only logged, so parsing still runs on the current stream.
            Log.d("OSMO", "HTTP read error: "+e.getMessage());
            e.printStackTrace();
        }
        // Fills envelope.bodyIn from the normal body, the error body or the trimmed buffer.
        parseResponse(envelope, is);
        Object retObj = envelope.bodyIn;

        if (retObj instanceof SoapFault) {
            throw (SoapFault) retObj;
        }
    }

    @Override
    public void reset() {
        // Closes the stream before disconnecting; if closing throws, the exception is logged and
        // the disconnect step is not reached.
        Log.i("HttpTransportSE","reset");

        try {
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
                Log.d("HttpTransportSE","disconnect");
            }
        } catch (IOException e) {
            Log.w("HttpTransportSE", "IOException: "+e.getMessage());
            // Don't rethrow from here.
        }
    }
}
