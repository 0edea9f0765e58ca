/*
 * Proxies a native repository object built from seven strings and a ServiceWorker, offering
 * getRemote and prefetch. Construction passes all eight arguments straight to __NewRepo in
 * declaration order. Since all seven leading arguments are strings, type checking cannot catch two
 * swapped values, and the native side silently receives them swapped. The package-private
 * constructor instead adopts an existing reference number.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Repo implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Repo(String url, String module, String path, String master, String org, String auth, String apiBase, ServiceWorker worker) { this.refnum = __NewRepo(url, module, path, master, org, auth, apiBase, worker); Seq.trackGoRef(refnum, this); }

    Repo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewRepo(String url, String module, String path, String master, String org, String auth, String apiBase, ServiceWorker worker);

    public native void getRemote();

    public native void prefetch();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Repo)) {
            return false;
        }
        Repo that = (Repo) (o);
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Repo").append("{");
        return b.append("}").toString();
    }
}
