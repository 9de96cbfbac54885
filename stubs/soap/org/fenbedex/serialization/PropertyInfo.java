/*
 * Stand-in for the outside SOAP library (org.fenbedex, which no registry serves): only the members
 * the app calls, written from its callers.
 */
package org.fenbedex.serialization;

import java.util.Vector;

/** Name and type of one property; type is one of the class constants or another class. */
public class PropertyInfo {
    public static final Class OBJECT_CLASS = Object.class;
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class LONG_CLASS = Long.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;
    public static final Class VECTOR_CLASS = Vector.class;

    public String name;
    public String namespace;
    public int flags;
    public Object type = OBJECT_CLASS;
    public boolean multiRef;
    /** The type of the elements when type is VECTOR_CLASS. */
    public PropertyInfo elementType;

    public PropertyInfo() {
    }

    public PropertyInfo(Object type) {
        this.type = type;
    }

    public PropertyInfo(String name, Object type) {
        this.name = name;
        this.type = type;
    }

    public PropertyInfo(String name, Object type, boolean multiRef, PropertyInfo elementType) {
        this.name = name;
        this.type = type;
        this.multiRef = multiRef;
        this.elementType = elementType;
    }

    public void clear() {
        name = null;
        namespace = null;
        flags = 0;
        type = OBJECT_CLASS;
        multiRef = false;
        elementType = null;
    }
}
