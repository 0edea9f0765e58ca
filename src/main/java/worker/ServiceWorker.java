/*
 * Proxies the native service worker built from an Environ, which Central, Cloud, Registry, Repo
 * and SecureStore take at construction and Context holds as a field. Its native calls cover env
 * and storage values, the current Event, navigation depth, stage changes and proxy address data.
 * It also has lifecycle hooks for startup, shutdown, sleep, wakeup and app restart.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class ServiceWorker implements Seq.Proxy {
    static {
        Worker.touch();
    }

    /**
     * Number naming the native worker; it is the only Java-side state, so toString always yields
     * ServiceWorker{} and hashCode is 1.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public ServiceWorker(Environ env) { this.refnum = __NewServiceWorker(env); Seq.trackGoRef(refnum, this); }

    ServiceWorker(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewServiceWorker(Environ env);

    public native String envGet(String item);

    public native void envSet(String item, String value);

    /**
     * Returns an Event proxy from native code, whose contextGet in turn yields a Context.
     */
    public native Event eventGet();

    public native long isDebugBuild();

    public native void launchStage(String stage);

    public native long navigationGetDepth();

    public native String proxyGetAddress();

    public native String proxyGetHost();

    public native long proxyGetPort();

    public native void replaceStage(String stage);

    public native void restartApp();

    public native String secureGetString(String item);

    public native void secureSetString(String key, String value);

    public native String sessionGetString(String item);

    public native void sessionSetString(String key, String value);

    public native void shutdown();

    public native void startup();

    public native void willSleep();

    public native void willWakeup();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ServiceWorker)) {
            return false;
        }
        ServiceWorker that = (ServiceWorker) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ServiceWorker").append("{");
        return b.append("}").toString();
    }
}
