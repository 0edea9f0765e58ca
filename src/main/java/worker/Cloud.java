/*
 * Proxies a native object built from a ServiceWorker and has no operations beyond construction.
 * The public constructor creates it through __NewCloud, and the package-private one adopts an
 * existing reference number. Both register the proxy with Seq, and toString always yields Cloud{}.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Cloud implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Cloud(ServiceWorker sw) { this.refnum = __NewCloud(sw); Seq.trackGoRef(refnum, this); }

    Cloud(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewCloud(ServiceWorker sw);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Cloud)) {
            return false;
        }
        Cloud that = (Cloud) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Cloud").append("{");
        return b.append("}").toString();
    }
}
