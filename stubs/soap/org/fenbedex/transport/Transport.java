/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers (HttpTransportSE extends it). Uses the platform's
 * XmlPullParser and XmlSerializer.
 */
package org.fenbedex.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fenbedex.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/** Turns an envelope into request bytes and a response stream back into the envelope. */
public abstract class Transport {
    protected String url;
    /** When set, parseResponse keeps the response text in responseDump. */
    public boolean debug;
    public String responseDump;

    public Transport(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public abstract void call(String soapAction, SoapEnvelope envelope, int timeout)
            throws IOException, XmlPullParserException;

    public abstract void reset();

    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            XmlSerializer writer = factory().newSerializer();
            writer.setOutput(bos, "UTF-8");
            writer.startDocument("UTF-8", null);
            envelope.write(writer);
            writer.endDocument();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
        return bos.toByteArray();
    }

    protected void parseResponse(SoapEnvelope envelope, InputStream is)
            throws IOException, XmlPullParserException {
        if (debug) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) != -1; ) {
                bos.write(buf, 0, n);
            }
            responseDump = bos.toString("UTF-8");
            is = new ByteArrayInputStream(bos.toByteArray());
        }
        XmlPullParser parser = factory().newPullParser();
        parser.setInput(is, null);
        envelope.parse(parser);
    }

    private static XmlPullParserFactory factory() throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }
}
