/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers. Reads and writes SOAP 1.1 envelopes with the platform's
 * XmlPullParser and XmlSerializer.
 */
package org.fenbedex;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope. bodyOut is what is sent; after a call bodyIn holds what the Body carried:
 * a SoapFault, or whatever the subclass made of the first Body element.
 */
public class SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;

    /** Only SOAP 1.1 (version 110) is written and read. */
    public SoapEnvelope(int version) {
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    protected void writeBody(XmlSerializer writer) throws IOException {
    }

    /** Skips the Header and reads the first Body element into bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
                bodyIn = readFault(parser);
            } else {
                bodyIn = parseBody(parser);
            }
        }
    }

    /** Reads the Body element the parser stands on, up to its end tag. */
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        skip(parser);
        return null;
    }

    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("faultcode")) {
                fault.faultcode = parser.nextText();
            } else if (name.equals("faultstring")) {
                fault.faultstring = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return fault;
    }

    /** Moves from a start tag to its matching end tag. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }
}
