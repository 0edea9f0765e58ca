package go;

/**
 * Stand-in for the gomobile runtime of the native worker library, which is not available. The
 * worker's natives are played by the Robolectric shadows in go.shadows, so there is no native
 * side to load or to hold references for.
 */
public class Seq {
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    /**
     * Does nothing here, unlike gomobile, where this call adds a reference to the Go object so the
     * Go side keeps it alive.
     */
    public static void incGoRef(int refnum, Proxy proxy) {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
    }
}
