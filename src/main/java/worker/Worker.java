package worker;

import go.Seq;

/** The Worker class provides a set of static methods to get instances of the worker package's types. */
public abstract class Worker {
    /**
     * Private constructor: the class is abstract and only holds static methods, so it is never
     * instantiated.
     */
    private Worker() {}

    // touch is called from other bound packages to initialize this package
    public static void touch() {}

    /**
     * Binds this package's native half; it is only called from the static initializer.
     */
    private static native void _init();
    static {
        // Seq.touch() must run before _init(): the native side of this package can only be
        // initialized once the shared gomobile runtime is loaded.
        Seq.touch();
        // Runs once, when the class is first loaded, so every native method below is ready before
        // any call can reach it.
        _init();
    }

    /**
     * Restore an asset under a given directory.
     *
     * @param dir the path
     * @param name string like "mycssproject:/assets/css/myfile.css"
     */
    public static native void restoreAsset(String dir, String name);

    /**
     * Restores all assets contained within a given prefix directory.
     *
     * @param name string like "mycssproject:/assets/css"
     * @param prefix path to restore to
     */
    public static native void restoreAssets(String name, String prefix);

    /**
     * Load the specified asset.
     *
     * @param name string like "icons:/notice.png"
     * @return slice of bytes
     */
    public static native byte[] mustAsset(String name);

    /**
     * Load the specified asset.
     *
     * @param name string like "icons:/notice.png"
     * @return slice of bytes
     */
    public static native byte[] asset(String name);

    /** Returns an instance of OEM. */
    public static native OEM newOEM();

    /**
     * Returns an instance of ServiceWorker.
     *
     * @return Instance of ServiceWorker
     */
    public static native ServiceWorker newServiceWorker(Environ e);

    /**
     * Returns a new Registry instance.
     *
     * @param proxy ServiceWorker instance
     * @return Instance of Registry
     */
    public static native Registry newRegistry(ServiceWorker proxy);

    /**
     * Returns a new Repo instance.
     *
     * @param vend Vendor; e.g. github, gitlab, etc
     * @param user login user on given remote platform vendor
     * @param repo name of the repository on the given remote vendor
     * @param token optional security token/password used for API access
     * @param branch the Git branch to work with
     * @param password password for the repository
     * @param email email address for caller
     * @param proxy ServiceWorker instance
     * @return Instance of Repo
     */
    public static native Repo newRepo(
            String vend,
            String user,
            String repo,
            String token,
            String branch,
            String password,
            String email,
            ServiceWorker proxy);

    /**
     * Returns a new SecureStore instance.
     *
     * @param proxy ServiceWorker instance
     * @return Instance of SecureStore
     */
    public static native SecureStore newSecureStore(ServiceWorker proxy);

    /**
     * Returns an encrypted byte slice.
     *
     * @param Key a string containing the encryption key
     * @param plain a string argument passed to the encrypter
     * @param data a byte slice to be encrypted
     * @return resulting encrypted bytes
     */
    public static native byte[] encrypter(String Key, String plain, byte[] data);

    /**
     * Returns a decrypted byte slice.
     *
     * @param Key a string containing the decryption key
     * @param encrypted a string argument passed to the decrypter
     * @param data an encrypted byte slice to be decrypted
     * @return resulting decrypted bytes
     */
    public static native byte[] decrypter(String Key, String encrypted, byte[] data);

    /**
     * Returns an instance of Environ.
     *
     * @return Instance of Environ
     */
    public static native Environ newEnviron();

    /**
     * Returns an instance of Central given a remote URL.
     *
     * @param URL the Central service instance address
     * @param proxy ServiceWorker instance
     * @return Instance of Central
     */
    public static native Central newCentral(String URL, ServiceWorker proxy);

    /**
     * Returns an instance of Cloud.
     *
     * @param proxy ServiceWorker instance
     * @return Instance of Cloud
     */
    public static native Cloud newCloud(ServiceWorker proxy);

    /**
     * Proxy type constants are plain long values because bound integer constants are exposed to
     * Java as long; Transactional is 0.
     */
    public static final long ProxyTypeTransactional = 0;

    /**
     * Resource is 1; callers should compare against these constants rather than the literal
     * numbers.
     */
    public static final long ProxyTypeResource = 1;
}
