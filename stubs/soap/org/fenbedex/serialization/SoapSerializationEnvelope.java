/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers. Reads and writes with the platform's XmlPullParser and
 * XmlSerializer.
 */
package org.fenbedex.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.fenbedex.SoapEnvelope;
import org.fenbedex.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * RPC/encoded SOAP 1.1 with typed values. The request is the output SoapObject as an element in
 * its namespace, one unqualified child per property:
 * <pre>
 * &lt;n0:login xmlns:n0="https://host/axis/services/OSMCService"&gt;
 *   &lt;username i:type="d:string"&gt;alice&lt;/username&gt;
 *   &lt;platform i:type="n1:PlatformInfoBinary" xmlns:n1="http://osmc.jalnoren.com/services/osmc"&gt;
 *     &lt;data64 i:type="d:string"&gt;...&lt;/data64&gt;&lt;version i:type="d:int"&gt;0&lt;/version&gt;
 *   &lt;/platform&gt;
 * &lt;/n0:login&gt;
 * </pre>
 * Strings, Integers, Longs and Booleans go as d:string, d:int, d:long and d:boolean, a
 * KvmSerializable as its mapped type with one child per property, a Vector as c:Array of item
 * elements, null as i:nil="true".
 * <p>
 * A response Body element (e.g. loginResponse) is read as a SoapObject of its children, and
 * getResponse returns its only child value (a Vector of them if there are several). A child whose
 * xsi:type is a mapped type becomes an instance of the mapped class, its children set by property
 * name; a c:Array, or any other element with children, becomes a Vector of the child values;
 * a text element becomes a SoapPrimitive named after its xsi:type ("string" if none), or the
 * String, Integer, Long or Boolean a KvmSerializable's property type asks for.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private final ArrayList<String[]> mappedNames = new ArrayList<>();
    private final ArrayList<Class> mappedClasses = new ArrayList<>();
    private int prefixCount;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void addMapping(String namespace, String name, Class clazz) {
        mappedNames.add(new String[]{namespace, name});
        mappedClasses.add(clazz);
    }

    /** The result value of the response; a Fault in the response is thrown. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) bodyIn;
        int count = response.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return response.getProperty(0);
        }
        Vector values = new Vector();
        for (int i = 0; i < count; i++) {
            values.addElement(response.getProperty(i));
        }
        return values;
    }

    // writing

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        prefixCount = 0;
        SoapObject call = (SoapObject) bodyOut;
        String prefix = "n" + prefixCount++;
        writer.setPrefix(prefix, call.getNamespace());
        writer.startTag(call.getNamespace(), call.getName());
        for (int i = 0; i < call.getPropertyCount(); i++) {
            writeElement(writer, call.getPropertyName(i), call.getProperty(i));
        }
        writer.endTag(call.getNamespace(), call.getName());
    }

    private void writeElement(XmlSerializer writer, String name, Object value) throws IOException {
        // A mapped type's namespace prefix has to be declared before the element's start tag.
        String[] type = value instanceof KvmSerializable ? mappedName(value.getClass()) : null;
        String prefix = null;
        if (type != null) {
            prefix = "n" + prefixCount++;
            writer.setPrefix(prefix, type[0]);
        }
        writer.startTag("", name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof String) {
            writeTyped(writer, "string", value.toString());
        } else if (value instanceof Integer) {
            writeTyped(writer, "int", value.toString());
        } else if (value instanceof Long) {
            writeTyped(writer, "long", value.toString());
        } else if (value instanceof Boolean) {
            writeTyped(writer, "boolean", value.toString());
        } else if (value instanceof KvmSerializable) {
            if (type != null) {
                writer.attribute(XSI, "type", prefix + ":" + type[1]);
            }
            KvmSerializable object = (KvmSerializable) value;
            PropertyInfo info = new PropertyInfo();
            int count = object.getPropertyCount();
            for (int i = 0; i < count; i++) {
                object.getPropertyInfo(i, null, info);
                writeElement(writer, info.name, object.getProperty(i));
            }
        } else if (value instanceof Vector) {
            writer.attribute(XSI, "type", "c:Array");
            Vector items = (Vector) value;
            for (int i = 0; i < items.size(); i++) {
                writeElement(writer, "item", items.elementAt(i));
            }
        } else {
            writeTyped(writer, "string", value.toString());
        }
        writer.endTag("", name);
    }

    private static void writeTyped(XmlSerializer writer, String type, String text) throws IOException {
        writer.attribute(XSI, "type", "d:" + type);
        writer.text(text);
    }

    private String[] mappedName(Class clazz) {
        int index = mappedClasses.indexOf(clazz);
        return index < 0 ? null : mappedNames.get(index);
    }

    // reading

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            response.addProperty(name, readValue(parser, null));
        }
        return response;
    }

    /** Reads the element the parser stands on, up to its end tag; expected may be null. */
    private Object readValue(XmlPullParser parser, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            skip(parser);
            return null;
        }
        String typeNamespace = null;
        String typeName = null;
        String type = parser.getAttributeValue(XSI, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            typeName = type.substring(colon + 1);
            typeNamespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
        }
        Class mapped = typeName == null ? null : mappedClass(typeNamespace, typeName);
        if (mapped != null && KvmSerializable.class.isAssignableFrom(mapped)) {
            return readObject(parser, mapped);
        }
        Vector items = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (items == null) {
                    items = new Vector();
                }
                items.addElement(readValue(parser, expected == null ? null : expected.elementType));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        if (items != null || "Array".equals(typeName)
                || (expected != null && expected.type == PropertyInfo.VECTOR_CLASS)) {
            return items != null ? items : new Vector();
        }
        return convert(text.toString(), typeName, expected);
    }

    private Object readObject(XmlPullParser parser, Class clazz) throws IOException, XmlPullParserException {
        KvmSerializable object;
        try {
            object = (KvmSerializable) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IOException("Cannot create " + clazz.getName() + ": " + e);
        }
        PropertyInfo info = new PropertyInfo();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            int index = -1;
            int count = object.getPropertyCount();
            for (int i = 0; i < count && index < 0; i++) {
                object.getPropertyInfo(i, null, info);
                if (name.equals(info.name)) {
                    index = i;
                }
            }
            if (index < 0) {
                skip(parser);
            } else {
                PropertyInfo expected = new PropertyInfo(info.name, info.type, info.multiRef, info.elementType);
                object.setProperty(index, readValue(parser, expected));
            }
        }
        return object;
    }

    private static Object convert(String text, String typeName, PropertyInfo expected) {
        Object type = expected == null ? null : expected.type;
        if (type == PropertyInfo.STRING_CLASS) {
            return text;
        } else if (type == PropertyInfo.INTEGER_CLASS) {
            return Integer.valueOf(text.trim());
        } else if (type == PropertyInfo.LONG_CLASS) {
            return Long.valueOf(text.trim());
        } else if (type == PropertyInfo.BOOLEAN_CLASS) {
            return Boolean.valueOf(text.trim());
        }
        return new SoapPrimitive(typeName == null ? "string" : typeName, text);
    }

    private Class mappedClass(String namespace, String name) {
        for (int i = 0; i < mappedNames.size(); i++) {
            String[] mapped = mappedNames.get(i);
            if (mapped[1].equals(name) && (namespace == null || mapped[0].equals(namespace))) {
                return mappedClasses.get(i);
            }
        }
        return null;
    }
}
