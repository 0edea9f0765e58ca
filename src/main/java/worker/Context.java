/*
 * Exposes a native context object through a flat set of native calls. These cover tokens, params,
 * env and storage values, stage navigation, proxy address data and hashing, plus a ServiceWorker
 * held as a field. Only the worker field takes part in equality, hashing and printing. Every other
 * call goes straight to native code, and the Java side keeps no state beyond the reference number.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Context implements Seq.Proxy {
    static {
        Worker.touch();
    }

    /**
     * Number naming the native counterpart, set once by either constructor; every native method
     * below acts on the object it identifies.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Context(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Context() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public native long checkToken();

    public native void clearToken();

    public native String deviceSignature();

    public native String envGet(String key);

    public native void finish();

    public native String getMappedFileUrl(String path);

    public native String getMappedUrl(String path);

    public native String getParam(String key);

    public native String getTimestamp();

    public native String getTokenClaimKeys();

    public native String getTokenClaimString(String key);

    public final native ServiceWorker getWorker();

    public native long handleQRCode(String value);

    public native String hashSHA256(String input);

    public native long isDebugBuild();

    public native void launchStage(String stage);

    public native void next();

    public native String proxyGetAddress();

    public native String proxyGetHost();

    public native long proxyGetPort();

    public native void replaceStage(String stage);

    public native String secureGetString(String key);

    public native void secureSetString(String key, String value);

    public native String sessionGetString(String key);

    public native void sessionSetString(String key, String value);

    public native void setTimestamp(String timestamp);

    public native long setToken(String value);

    public final native void setWorker(ServiceWorker v);

    public native void shutdown();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Context)) {
            return false;
        }
        Context that = (Context) (o);
        // Compares the objects returned by getWorker and treats two nulls as equal. Each getWorker
        // call crosses into native code, so one comparison makes two calls when this side is null
        // and three otherwise.
        return ((getWorker() == null) ? (that.getWorker() == null) : getWorker().equals(that.getWorker()));
    }

    @Override public int hashCode() {
        // Hashes only the worker, matching equals, so contexts whose workers compare equal hash
        // alike.
        return Arrays.hashCode(new Object[] {getWorker()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Context").append("{");
        b.append("Worker:").append(getWorker()).append(",");
        return b.append("}").toString();
    }
}
