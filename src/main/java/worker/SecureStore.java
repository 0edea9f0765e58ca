/*
 * Proxies a native key-value store built from a ServiceWorker; getKeyString reads string values
 * and setKeyString writes them. All values stay on the native side, and the Java proxy holds only
 * the reference number. It therefore has no fields for equality or printing, and toString always
 * yields SecureStore{}.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class SecureStore implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public SecureStore(ServiceWorker sw) { this.refnum = __NewSecureStore(sw); Seq.trackGoRef(refnum, this); }

    SecureStore(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewSecureStore(ServiceWorker sw);

    public native String getKeyString(String key);

    public native void setKeyString(String key, String value);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SecureStore)) {
            return false;
        }
        SecureStore that = (SecureStore) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SecureStore").append("{");
        return b.append("}").toString();
    }
}
