/*
 * Wraps a native Go object in a Java proxy that has no fields or operations of its own. The public
 * constructor creates a new object through __New, while the package-private one adopts an existing
 * reference number. Both register the proxy with Seq, so the native object's lifetime follows this
 * proxy.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class AuthToken implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    AuthToken(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public AuthToken() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AuthToken)) {
            return false;
        }
        AuthToken that = (AuthToken) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AuthToken").append("{");
        return b.append("}").toString();
    }
}
