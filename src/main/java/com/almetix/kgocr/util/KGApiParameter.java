/*
 * Holds one named request parameter; the constructor trims the name and rejects a null or blank
 * one, while the value may be any object, including null.
 */
package com.almetix.kgocr.util;

// method parameter
public class KGApiParameter {
    public final String name;
    public final Object value;

    KGApiParameter(String name, Object value) {
        if (name != null) name = name.trim();
        if (name == null || name.length() <= 0) throw new IllegalArgumentException("The argument 'name' can NOT be NULL or BLANK.");
        
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "KGApiParameter{" + "name=\'" + name + '\'' + ", value=" + value + '}';
    }
}
