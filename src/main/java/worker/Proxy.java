/*
 * Proxies a native object created without arguments through __New, whose single operation is
 * start. The proxy exposes no fields, so hashCode is 1 for every instance, since Arrays.hashCode
 * of an empty array gives 1. Construction either creates the native object or adopts an existing
 * reference number, registering it with Seq either way.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Proxy implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Proxy(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Proxy() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public native void start();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Proxy)) {
            return false;
        }
        Proxy that = (Proxy) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Proxy").append("{");
        return b.append("}").toString();
    }
}
