package tech.belnevex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a stage's module name to the activity that shows it, or to a callback that handles it.
 */
public class Router {
    public interface RouterCallback {
        void run(Bundle extras);
    }

    /**
     * One shared router. setContext must have been called before open starts an activity.
     */
    private static final Router router = new Router();
    private final Map<String, Class<? extends Activity>> activities = new HashMap<>();
    private final Map<String, RouterCallback> callbacks = new HashMap<>();
    private Context context;

    public static Router sharedRouter() {
        return router;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void map(String name, Class<? extends Activity> cls) {
        // Mapping a name again replaces the earlier class.
        activities.put(name, cls);
    }

    public void map(String name, RouterCallback callback) {
        callbacks.put(name, callback);
    }

    /**
     * Starts the activity mapped to name, or runs its callback, with the given extras. Returns
     * false when nothing is mapped to name.
     */
    public boolean open(String name, Bundle extras) {
        // Activities are looked up first, so a name mapped both ways always opens the activity and
        // never runs the callback.
        Class<? extends Activity> cls = activities.get(name);
        if (cls != null) {
            Intent intent = new Intent(context, cls);
            // Needed because the context may be one that is not an activity, and starting an
            // activity from such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);
            context.startActivity(intent);
            return true;
        }
        RouterCallback callback = callbacks.get(name);
        if (callback != null) {
            callback.run(extras);
            return true;
        }
        WXLogUtils.e("Router: no route for " + name);
        return false;
    }
}
