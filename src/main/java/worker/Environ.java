/*
 * Proxies a native environment whose named items are read and written through getEnv and setEnv,
 * plus a single Dummy string field. Only Dummy feeds equality, hashing and the printed form. Env
 * items play no part, so two environs with different items but equal Dummy values compare equal.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Environ implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Environ() { this.refnum = __NewEnviron(); Seq.trackGoRef(refnum, this); }

    Environ(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewEnviron();

    public final native String getDummy();

    public native String getEnv(String item);

    public final native void setDummy(String v);

    public native void setEnv(String item, String value);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Environ)) {
            return false;
        }
        Environ that = (Environ) (o);
        return ((getDummy() == null) ? (that.getDummy() == null) : getDummy().equals(that.getDummy()));
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getDummy()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Environ").append("{");
        // A null Dummy prints as the text null, giving Environ{Dummy:null,} with the trailing
        // comma kept.
        b.append("Dummy:").append(getDummy()).append(",");
        return b.append("}").toString();
    }
}
