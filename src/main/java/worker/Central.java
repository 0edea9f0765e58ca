/*
 * Proxies a native object built from a base URL and a ServiceWorker, and exposes one operation,
 * getRemote. Construction either creates the native object through __NewCentral or adopts an
 * existing reference number. Both paths register the proxy with Seq so the native object's
 * lifetime follows it. The Java side holds only the reference number, so toString always yields
 * Central{}.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Central implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Central(String baseURL, ServiceWorker sw) { this.refnum = __NewCentral(baseURL, sw); Seq.trackGoRef(refnum, this); }

    Central(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewCentral(String baseURL, ServiceWorker sw);

    public native void getRemote();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Central)) {
            return false;
        }
        Central that = (Central) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Central").append("{");
        return b.append("}").toString();
    }
}
