package go.shadows;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Engine;
import tech.belnevex.core.Router;
import worker.Environ;
import worker.ServiceWorker;

/**
 * Stand-in for the native worker library (not available): the service worker that keeps the
 * app's stages. A stage is "module:path", optionally followed by "?k=v&k2=v2"; a web stage's path
 * is a URL and keeps its query. Launching one makes a worker.Context for it, puts it in the
 * ContextPool under a new id and asks the Router to open the module with the extras __ContextID,
 * __Path and the params.
 *
 * Settings (system properties): worker.startStage, the stage that startup() launches, and
 * worker.proxyPort, the port of the proxy on 127.0.0.1.
 */
@Implements(ServiceWorker.class)
public class ShadowServiceWorker {
    public static final String DEFAULT_START_STAGE = "weex:/pages/index.js";
    public static final String DEFAULT_PROXY_PORT = "8118";
    private static final String PROXY_HOST = "127.0.0.1";
    private static final String SECURE_FILE = "worker-secure.properties";
    private static int lastContextId;

    @RealObject
    private ServiceWorker realWorker;
    private Environ environ;
    private final Map<String, String> session = new HashMap<>();
    private boolean awake;

    @Implementation
    protected void __constructor__(Environ env) {
        environ = env;
    }

    public boolean isAwake() {
        return awake;
    }

    @Implementation
    protected String envGet(String item) {
        return environ.getEnv(item);
    }

    @Implementation
    protected void envSet(String item, String value) {
        environ.setEnv(item, value);
    }

    private File secureFile() {
        return new File(environ.getEnv("DataDir"), SECURE_FILE);
    }

    private Properties loadSecure() {
        Properties properties = new Properties();
        File file = secureFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return properties;
    }

    @Implementation
    protected String secureGetString(String item) {
        return loadSecure().getProperty(item, "");
    }

    @Implementation
    protected void secureSetString(String key, String value) {
        Properties properties = loadSecure();
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(secureFile())) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected String sessionGetString(String item) {
        String value = session.get(item);
        return value == null ? "" : value;
    }

    @Implementation
    protected void sessionSetString(String key, String value) {
        session.put(key, value);
    }

    @Implementation
    protected void startup() {
        launch(System.getProperty("worker.startStage", DEFAULT_START_STAGE));
    }

    @Implementation
    protected void willWakeup() {
        awake = true;
    }

    @Implementation
    protected void willSleep() {
        awake = false;
    }

    @Implementation
    protected String proxyGetAddress() {
        return PROXY_HOST + ":" + proxyGetPort();
    }

    @Implementation
    protected String proxyGetHost() {
        return PROXY_HOST;
    }

    @Implementation
    protected long proxyGetPort() {
        return Long.parseLong(System.getProperty("worker.proxyPort", DEFAULT_PROXY_PORT));
    }

    @Implementation
    protected void launchStage(String stage) {
        launch(stage);
    }

    @Implementation
    protected void replaceStage(String stage) {
        replace(stage);
    }

    @Implementation
    protected void shutdown() {
        callEngine("finishStage");
    }

    /** Queues the current activity to finish once the new stage's screen resumes. */
    @SuppressWarnings("unchecked")
    boolean replace(String stage) {
        try {
            Field current = Engine.class.getDeclaredField("mCurrentActivity");
            Field preFinish = Engine.class.getDeclaredField("mPreFinishActivity");
            current.setAccessible(true);
            preFinish.setAccessible(true);
            Activity activity = (Activity) current.get(null);
            if (activity != null) {
                List<Activity> list = (List<Activity>) preFinish.get(null);
                if (list == null) {
                    list = new ArrayList<>();
                    preFinish.set(null, list);
                }
                list.add(activity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return launch(stage);
    }

    /** Opens the stage; false when it is not a stage or nothing is mapped to its module. */
    boolean launch(String stage) {
        int colon = stage == null ? -1 : stage.indexOf(':');
        if (colon <= 0) {
            return false;
        }
        String module = stage.substring(0, colon);
        String path = stage.substring(colon + 1);
        Map<String, String> params = new LinkedHashMap<>();
        // a web stage's path is a URL: its query stays in it
        int query = module.equals("web") ? -1 : path.indexOf('?');
        if (query >= 0) {
            for (String pair : path.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            path = path.substring(0, query);
        }

        worker.Context context = new worker.Context();
        ShadowContext shadowContext = Shadow.extract(context);
        shadowContext.worker = realWorker;
        shadowContext.params = params;
        String contextId = String.valueOf(++lastContextId);
        ContextPool.sharedPool().put(contextId, context);

        Bundle extras = new Bundle();
        extras.putString("__ContextID", contextId);
        extras.putString("__Path", path);
        for (Map.Entry<String, String> param : params.entrySet()) {
            extras.putString(param.getKey(), param.getValue());
        }
        if (!Router.sharedRouter().open(module, extras)) {
            ContextPool.sharedPool().release(contextId);
            return false;
        }
        return true;
    }

    /** The native side reaches Engine's package-private members as JNI does, past Java's access. */
    static void callEngine(String name) {
        try {
            Method method = Engine.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
