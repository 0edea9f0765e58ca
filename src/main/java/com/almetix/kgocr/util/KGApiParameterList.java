/*
 * Keeps an ordered list of name/value parameters that allows duplicate names. Lookups and single
 * removal by name act on the first exact match, while removeContains drops every entry whose name
 * starts with a prefix. Instances come only from the static factories, and with returns the same
 * list so calls can be chained.
 */
package com.almetix.kgocr.util;

import java.util.ArrayList;
import java.util.List;

// method parameter list
public class KGApiParameterList extends ArrayList<KGApiParameter> {
    private KGApiParameterList() {
    }

    public static final KGApiParameterList create() {
        return new KGApiParameterList();
    }

    public static final KGApiParameterList createWith(String name, Object value) {
        return new KGApiParameterList().with(name, value);
    }

    /**
     * Wrapping the pair in a parameter makes a null or blank name throw IllegalArgumentException
     * here.
     */
    public final Boolean add(String name, Object value) {
        return this.add(new KGApiParameter(name, value));
    }

    public final boolean contains(String name) {
        boolean result = false;

        for (KGApiParameter item : this) {
            if (item.name.equals(name)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public Object getValue(String name) {
        Object result = null;

        for (KGApiParameter item : this) {
            if (item.name.equals(name)) {
                result = item.value;
                break;
            }
        }

        return result;
    }

    /**
     * Breaking right after the removal stops the for-each from continuing over a list it just
     * changed.
     */
    public void remove(String name) {
        for (KGApiParameter p : this) {
            if (p.name.equals(name)) {
                this.remove(p);
                break;
            }
        }
    }

    /**
     * Matches are collected first and removed in a second pass, so the list is never changed while
     * it is being iterated.
     */
    public void removeContains(String name) {
        List<KGApiParameter> deleteList = new ArrayList<KGApiParameter>();

        for (KGApiParameter p : this) {
            if (p.name.startsWith(name)) {
                deleteList.add(p);
            }
        }

        for (KGApiParameter p : deleteList) {
            this.remove(p);
        }
    }

    public final KGApiParameterList with(String name, Object value) {
        this.add(name, value);
        return this;
    }
}
