/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers.
 */
package org.fenbedex.serialization;

import java.util.ArrayList;

/** An element with named properties: the request call element, or a response wrapper element. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }
}
