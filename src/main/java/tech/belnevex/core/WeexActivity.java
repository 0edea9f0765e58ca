/*
 * Each instance takes its stage context from the shared ContextPool and renders that stage's path
 * into a fresh FrameLayout through its own WXSDKInstance. It forwards activity results, permission
 * results, pause and destroy to that instance. On a final destroy it hands the intent's
 * "__ContextID" extra back to the pool.
 */
package tech.belnevex.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;

/**
 * Shows one weex stage: renders the stage's path through its own WXSDKInstance and passes the
 * activity's events on to it.
 */
public class WeexActivity extends AppCompatActivity {
    public ContextPool.MADContext stageContext;
    private WXSDKInstance mWXSDKInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before render, since the path is read from this context.
        stageContext = ContextPool.sharedPool().get(this);

        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.setRenderContainer(container);
        mWXSDKInstance.render(stageContext.getPath());
    }

    /**
     * Exposes the instance for code that needs to reach this screen's Weex runtime.
     */
    public WXSDKInstance getWXSDKInstance() {
        return mWXSDKInstance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so Weex modules that started an activity or asked for a permission receive the
        // answer.
        mWXSDKInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mWXSDKInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWXSDKInstance.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance is told first; the pool entry is released after it.
        mWXSDKInstance.onActivityDestroy();
        // A screen recreated for a configuration change keeps its context id.
        if (!isChangingConfigurations()) {
            ContextPool.sharedPool().release(getIntent().getStringExtra("__ContextID"));
        }
    }
}
