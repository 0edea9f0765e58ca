/*
 * Keeps a process-wide table from string context IDs to MADContext wrappers around worker
 * contexts. A caller registers a worker context under an ID with put. An activity or bundle that
 * carries that ID under "__ContextID" later looks the wrapper up with get, which attaches the
 * bundle, and for get(Activity) also the activity, so path and parameters can be read from it. The
 * wrapper forwards navigation, storage, token and utility calls to the worker context, and entries
 * stay until release removes them.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import worker.Context;

public class ContextPool {
    private static ContextPool _pool = new ContextPool();
    /**
     * Static, so every ContextPool instance, not just the shared one, reads and writes the same
     * table.
     */
    private static final Map<String, MADContext> _pools = new HashMap<>();

    public static ContextPool sharedPool() {
        return ContextPool._pool;
    }

    /**
     * Putting an ID again replaces its entry with a fresh wrapper, dropping any bundle or activity
     * attached to the old one.
     */
    public void put(String contextId, Context context) {
        MADContext r = new MADContext(context);
        ContextPool._pools.put(contextId, r);
    }

    /**
     * Returns null when the bundle is null, has no "__ContextID", or carries an id that was never
     * put or was already released.
     */
    public MADContext get(Bundle bundle) {
        MADContext madContext = null;
        if(bundle != null) {
            String contextID = bundle.getString("__ContextID");
            if (contextID != null) {
                madContext = ContextPool._pools.get(contextID);
                if (madContext != null) {
                    // The wrapper is shared per ID, so the most recently looked-up bundle is the
                    // one getPath and getParam read.
                    madContext.mBundle = bundle;
                }
            }
        }

        return madContext;
    }

    /**
     * Expects the activity's intent extras to hold a currently registered "__ContextID"; unlike
     * get(Bundle), nothing here checks for null.
     */
    public MADContext get(Activity activity) {
        Bundle bundle = activity.getIntent().getExtras();
        String contextID = bundle.getString("__ContextID");

        MADContext context =  ContextPool._pools.get(contextID);
        context.mActivity = activity;
        context.mBundle = bundle;

        return context;
    }

    public void release(String key)
    {
        // After removal, get returns null for this ID, while wrappers already handed out keep
        // their worker context.
        ContextPool._pools.remove(key);
    }

    public class MADContext {
        public Bundle mBundle;
        public Activity mActivity;

        public Context rawContext;

        public MADContext() { }
        public MADContext(Context context) {
            this.rawContext = context;
        }

        public String getPath() {
            return mBundle != null ? mBundle.getString("__Path") : "";
        }

        /**
         * Bundle values win over the worker's: with "id" set to "7" in the bundle the result is
         * "7", and only a missing bundle or key falls through to rawContext.
         */
        public String getParam(String key) {
            String r = null;

            if(mBundle != null){
               r = mBundle.getString(key);
            }

            if (r == null) {
                r = rawContext.getParam(key);
            }

            return r;
        }

        public void next() {
            rawContext.next();
        }

        public void finish() {
            rawContext.finish();
        }

        public void launchStage(String w) {
            rawContext.launchStage(w);
        }

        public void replaceStage(String w) {
            rawContext.replaceStage(w);
        }

        public String secureGetString(String key) {
            return rawContext.secureGetString(key);
        }

        public void secureSetString(String key,String value) {
            rawContext.secureSetString(key, value);
        }

        public String sessionGetString(String name) {
            return rawContext.sessionGetString(name);
        }

        public void sessionSetString(String name, String val) {
            rawContext.sessionSetString(name, val);
        }

        public int setToken(String token) {
            return (int)rawContext.setToken(token);
        }

        public void clearToken() {
            rawContext.clearToken();
        }

        public int checkToken() {
            return (int)rawContext.checkToken();
        }

        public String getTokenClaimString(String key) {
            return rawContext.getTokenClaimString(key);
        }

        public String getTokenClaimKeys() {
            return rawContext.getTokenClaimKeys();
        }

        public String getTimestamp() {
            return rawContext.getTimestamp();
        }

        public void setTimestamp(String timestamp) {
            rawContext.setTimestamp(timestamp);
        }

        public String envGet(String key) {
            return rawContext.envGet(key);
        }

        public String hashSHA256(String str) {
            return rawContext.hashSHA256(str);
        }

        public String getMappedFileUrl(String name) {
            return rawContext.getMappedFileUrl(name);
        }

        public int handleQRCode(String code) {
            return (int)rawContext.handleQRCode(code);
        }

        public void shutdown() {
            rawContext.shutdown();
        }

        public String deviceSignature() {
            return rawContext.deviceSignature();
        }
    }
}
