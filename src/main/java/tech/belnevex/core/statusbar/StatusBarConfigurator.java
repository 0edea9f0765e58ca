/*
 * Keeps one configurator per activity in a static map, and with() returns the stored one, so
 * choices made in one call chain remain for the next. Setters only record flags. Nothing touches
 * the window until init(), which writes every choice, false ones included, to the window, content
 * view and decor view. destroy() drops the map entry, after which with() starts again from
 * all-false defaults.
 */
package tech.belnevex.core.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the status bar choices of one activity and applies them to its window in init(). The
 * same configurator is handed out for the activity until destroy().
 */
public class StatusBarConfigurator {
    /**
     * Holds each activity until destroy() is called for it; the HashMap is unsynchronized, so use
     * it from the main thread.
     */
    private static final Map<Activity, StatusBarConfigurator> configurators = new HashMap<>();

    private final Activity activity;
    private boolean transparentStatusBar;
    private boolean fullScreen;
    private boolean fitsSystemWindows;
    private boolean statusBarDarkFont;
    private boolean keyboardEnable;

    private StatusBarConfigurator(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarConfigurator with(Activity activity) {
        StatusBarConfigurator configurator = configurators.get(activity);
        if (configurator == null) {
            configurator = new StatusBarConfigurator(activity);
            configurators.put(activity, configurator);
        }
        return configurator;
    }

    /**
     * Unlike the other setters, this takes no argument and cannot be switched off again for the
     * same configurator.
     */
    public StatusBarConfigurator transparentStatusBar() {
        transparentStatusBar = true;
        return this;
    }

    public StatusBarConfigurator fullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public StatusBarConfigurator fitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
        return this;
    }

    public StatusBarConfigurator statusBarDarkFont(boolean statusBarDarkFont) {
        this.statusBarDarkFont = statusBarDarkFont;
        return this;
    }

    public StatusBarConfigurator keyboardEnable(boolean keyboardEnable) {
        this.keyboardEnable = keyboardEnable;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        if (transparentStatusBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Both branches write the flag, so an init() after fullScreen(false) takes the window out
        // of full screen.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // When true, the content root turns system-window insets into padding so content stays
        // clear of the bars.
        activity.findViewById(android.R.id.content).setFitsSystemWindows(fitsSystemWindows);

        View decorView = window.getDecorView();
        // Read-modify-write keeps the other system UI flags and changes only the light-status-bar
        // bit, which asks for dark icons.
        int visibility = decorView.getSystemUiVisibility();
        if (statusBarDarkFont) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(visibility);

        // ADJUST_RESIZE shrinks the window for the keyboard; ADJUST_PAN shifts it so the focused
        // field stays visible.
        window.setSoftInputMode(keyboardEnable ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void destroy() {
        configurators.remove(activity);
    }
}
