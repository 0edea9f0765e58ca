/*
 * Central static entry point that boots the app runtime and bridges Android activities to a worker
 * runtime. initEnvironment must run first: it sets up the Weex SDK with image and HTTP adapters,
 * registers custom modules and components, maps the "weex" and "web" routes, then builds a worker
 * environment of directories, device ID, version and package IDs and creates the service worker.
 * ActivityTracker follows activity lifecycles to record the current activity, finish queued ones
 * and tell the worker when the app wakes or sleeps. The remaining static methods forward to the
 * service worker or the router.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

import tech.belnevex.core.weexsupport.adapter.HttpAdapter;
import tech.belnevex.core.weexsupport.adapter.ImageAdapter;
import tech.belnevex.core.weexsupport.component.WXLottieComponent;
import tech.belnevex.core.weexsupport.component.charts.WXChartPieViewComponent;
import tech.belnevex.core.weexsupport.component.lockpattern.WXLockPatternComponent;
import tech.belnevex.core.weexsupport.module.ContextModule;
import tech.belnevex.core.weexsupport.module.WXFingerPrintModule;
import tech.belnevex.core.weexsupport.module.WXMapNaviModule;
import tech.belnevex.core.weexsupport.module.WXQRModule;
import tech.belnevex.core.weexsupport.module.WXSystemShareModule;

import worker.Environ;
import worker.ServiceWorker;
import worker.Worker;

public class Engine {
    //init callback
    public interface InitEnvCallback{
        void doInitFinish();
    }
    /**
     * Application context saved by initEnvironment and used for the version lookups.
     */
    private static Context context;
    private static boolean openLog;
    private static final ActivityTracker mCallbacks = new ActivityTracker();
    /**
     * Last resumed activity, set by ActivityTracker; finishStage finishes it.
     */
    static Activity mCurrentActivity = null;
    /**
     * Activities queued to be finished on the next resume; the tracker finishes them all, then
     * sets this back to null.
     */
    static List<Activity> mPreFinishActivity;
    /**
     * Null until initEnvironment runs; startup, the proxy getters and launchStage dereference it
     * without a check.
     */
    static ServiceWorker serviceWorker;

    public static void initEnvironment(Application app) {
        initEnvironment(app, true, null);
    }

    public static void initEnvironment(Application app, InitEnvCallback callback) {
        initEnvironment(app, true, callback);
    }

    // 环境初始化
    public static void initEnvironment(Application app,boolean open,InitEnvCallback callback) {
        context = app.getApplicationContext();
        openLog = open;
        // Lifecycle events of activities created before this call are not seen by the tracker.
        app.registerActivityLifecycleCallbacks(mCallbacks);

        //初始化适配器
        InitConfig config=new InitConfig.Builder().setImgAdapter(new ImageAdapter()).setHttpAdapter(new HttpAdapter()).build();

        WXEnvironment.setApkDebugable(openLog);//打开debug
        WXEnvironment.setOpenDebugLog(openLog);//打开日志

        // Weex must be initialized before the registrations below; a WXException from any of them
        // skips the rest and the callback, but not the setup that follows the try block.
        WXSDKEngine.initialize(app,config);
        try {
            WXSDKEngine.registerModule("context", ContextModule.class);

            WXSDKEngine.registerModule("qr-code", WXQRModule.class);
            WXSDKEngine.registerModule("fingerprint", WXFingerPrintModule.class);
            WXSDKEngine.registerComponent("weex-lockview",WXLockPatternComponent.class);
            WXSDKEngine.registerComponent("weex-chart-pie",WXChartPieViewComponent.class);

            WXSDKEngine.registerModule("system-share",WXSystemShareModule.class);
            WXSDKEngine.registerModule("nav-map", WXMapNaviModule.class);
            WXSDKEngine.registerComponent("weex-lottie",WXLottieComponent.class);

            //初始化结束后，调用回调
            if(callback!=null){
                callback.doInitFinish();
            }
        } catch (WXException e) {
            e.printStackTrace();
        }

        Router.sharedRouter().setContext(app.getApplicationContext());
        Router.sharedRouter().map("weex", WeexActivity.class);
        Router.sharedRouter().map("web", WebActivity.class);

        String dataDir = app.getApplicationContext().getFilesDir().toString();
        String cacheDir = app.getApplicationContext().getCacheDir().toString();
        // The temporary directory is the same cache directory.
        String tmpDir = app.getApplicationContext().getCacheDir().toString();

        //设置APP runtime数据目录
        Environ environ = Worker.newEnviron();
        environ.setEnv("DataDir", dataDir);
        environ.setEnv("CacheDir", cacheDir);
        environ.setEnv("TmpDir", tmpDir);
        // The worker is created before DeviceID and the other values are set because the device ID
        // fallback below reads and writes its secure storage.
        serviceWorker = Worker.newServiceWorker(environ);

        //write device id
        String androidID = Settings.Secure.getString(app.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Falls back to a generated ID when ANDROID_ID is missing, equals one fixed value, or is
        // under 15 characters; a stored "__DeviceID" of 15 or more characters is reused, so the ID
        // stays the same across launches.
        if (androidID == null || androidID.equals("9774d56d682e549c") || androidID.length() < 15) {
            String deviceID = serviceWorker.secureGetString("__DeviceID");
            if (deviceID == null || deviceID.length() < 15) {
                SecureRandom random = new SecureRandom();
                // 64 random bits as 16 hex characters, leading zeros kept.
                deviceID = String.format("%016x", new BigInteger(64, random));
                serviceWorker.secureSetString("__DeviceID", deviceID);
            }
            androidID = deviceID;
        }

        environ.setEnv("DeviceID", androidID);
        environ.setEnv("versionName", getVersionName(context));
        environ.setEnv("versionCode", getVersionCode(context));
        environ.setEnv("OSType", "android");

        // With logging on, "com.a.app" becomes "com.a.app.dev.mode" while a name already
        // containing ".dev." is kept; with logging off, "com.a.dev.app" becomes "com.a.app" by
        // replacing every ".dev." and other names are kept.
        if (openLog) {
            if (app.getApplicationContext().getPackageName().contains(".dev.")) {
                environ.setEnv("ApplicationID", app.getApplicationContext().getPackageName());
                environ.setEnv("PackageName", app.getApplicationContext().getPackageName());
            } else {
                environ.setEnv("ApplicationID", app.getApplicationContext().getPackageName() + ".dev.mode");
                environ.setEnv("PackageName", app.getApplicationContext().getPackageName() + ".dev.mode");
            }
        } else {
            if (app.getApplicationContext().getPackageName().contains(".dev.")) {
                environ.setEnv("ApplicationID", app.getApplicationContext().getPackageName().replaceAll("\\.dev\\.", "."));
                environ.setEnv("PackageName", app.getApplicationContext().getPackageName().replaceAll("\\.dev\\.", "."));
            } else {
                environ.setEnv("ApplicationID", app.getApplicationContext().getPackageName());
                environ.setEnv("PackageName", app.getApplicationContext().getPackageName());
            }
        }

        // AsyncTask.execute runs the preload on AsyncTask's shared serial executor, off the
        // calling thread.
        AsyncTask.execute(new PreloadTask(app));
    }

    /**
     * Returns "0" if the package lookup fails.
     */
    public static String getVersionCode(Context ctx) {
        int version = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.valueOf(version);
    }

    /**
     * Returns an empty string if the lookup fails; otherwise whatever versionName the package
     * declares.
     */
    public static String getVersionName(Context ctx) {
        String version = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Does nothing before the first activity resume.
     */
    static void finishStage() {
        if (mCurrentActivity != null) {
            mCurrentActivity.finish();
        }
    }

    /**
     * True only when the top activity of the first running task has a class name containing
     * "DefaultActivity", so subclasses named otherwise do not match.
     */
    private static boolean isTopDefaultActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTasks =  am.getRunningTasks(1);
        //判断栈顶activity
        if (runningTasks.size() > 0) {
            return runningTasks.get(0).topActivity.getClassName().contains("DefaultActivity");
        } else {
            return false;
        }
    }

    /**
     * True only if a running process named after the package has foreground importance; a null
     * process list counts as background.
     */
    private static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Starts false, so the first resume sends willWakeup; onActivityStopped resets it when the
         * app leaves the foreground, making the next resume wake the worker again.
         */
        private boolean awake;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            WXLogUtils.i(activity.getClass().getSimpleName(),"onCreate(Bundle)");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            WXLogUtils.i(activity.getClass().getSimpleName(),"onStart()");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!awake) {
                awake = true;

                if (Engine.serviceWorker != null) {
                    Engine.serviceWorker.willWakeup();
                }
            }
            Engine.mCurrentActivity = activity;
            WXLogUtils.i(activity.getClass().getSimpleName(),"Current Activity Set:"+mCurrentActivity);

            // Queued activities are finished only after some activity has resumed, and then the
            // queue is dropped.
            if(mPreFinishActivity!=null && mPreFinishActivity.size()!=0){
                for (Activity a:mPreFinishActivity) {
                    WXLogUtils.i(activity.getClass().getSimpleName(),"finish Activity :"+a);
                    a.finish();
                }
                mPreFinishActivity.clear();
                mPreFinishActivity=null;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            WXLogUtils.i(activity.getClass().getSimpleName(),"onPause()");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            WXLogUtils.i(activity.getClass().getSimpleName(),"onSaveInstanceState(Bundle)");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            WXLogUtils.i(activity.getClass().getSimpleName(),"onStop()");

            // Switching between the app's own activities keeps it in the foreground, since the
            // next activity resumes before the previous one stops, so willSleep is sent when the
            // whole app goes to the background.
            if (!Engine.isAppOnForeground(activity)) {
                awake = false;

                if (Engine.serviceWorker != null) {
                    Engine.serviceWorker.willSleep();
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            WXLogUtils.i(activity.getClass().getSimpleName(),"onDestroy()");
        }
    }

    /**
     * Called from every DefaultActivity creation, so the worker may receive startup more than
     * once.
     */
    public static void startup() {
        serviceWorker.startup();
    }

    public static String proxyGetAddress() {
        return serviceWorker.proxyGetAddress();
    }

    public static String proxyGetHost() {
        return serviceWorker.proxyGetHost();
    }

    /**
     * Narrows the worker's port value to int with a cast.
     */
    public static int proxyGetPort() {
        return (int)serviceWorker.proxyGetPort();
    }

    /**
     * Both overloads add to the same router that initEnvironment fills with "weex" and "web".
     */
    public static void registerModule(String path, Class<? extends Activity> cls) {
        Router.sharedRouter().map(path, cls);
    }

    public static void registerModule(String path, Router.RouterCallback cb) {
        Router.sharedRouter().map(path, cb);
    }

    /**
     * Navigation here goes through the service worker rather than the router directly.
     */
    public static void launchStage(String path) {
        serviceWorker.launchStage(path);
    }
}
