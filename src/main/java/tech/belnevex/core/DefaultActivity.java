/*
 * Base activity that paints an opaque white window, sets up a transparent, non-fullscreen status
 * bar with dark icons, and starts the engine's service worker on each creation; on destroy it logs
 * and releases the status-bar setup.
 */
package tech.belnevex.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taobao.weex.utils.WXLogUtils;

import tech.belnevex.core.statusbar.StatusBarConfigurator;

public class DefaultActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        configureStatusBar();
        // Needs Engine.initEnvironment to have run first, as DefaultApplication does, since
        // startup uses the service worker it creates.
        Engine.startup();
    }


    private void configureStatusBar() {
        StatusBarConfigurator config = StatusBarConfigurator.with(this);
        config.transparentStatusBar();
        config.fullScreen(false);
        config.fitsSystemWindows(true);
        config.statusBarDarkFont(true);
        config.keyboardEnable(false);
        config.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WXLogUtils.d(DefaultActivity.this.getClass().getSimpleName(), "DefaultActivity 被销毁了");
        StatusBarConfigurator.with(this).destroy();
    }
}
