/*
 * Proxies a native registry object built from a ServiceWorker, with no operations beyond
 * construction. The public constructor passes the worker to __NewRegistry, and the package-private
 * one adopts an existing reference number. Both register the proxy with Seq, and toString always
 * yields Registry{} because no fields are exposed.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Registry implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Registry(ServiceWorker worker) { this.refnum = __NewRegistry(worker); Seq.trackGoRef(refnum, this); }

    Registry(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewRegistry(ServiceWorker worker);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Registry)) {
            return false;
        }
        Registry that = (Registry) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Registry").append("{");
        return b.append("}").toString();
    }
}
