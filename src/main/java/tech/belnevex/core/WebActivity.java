package tech.belnevex.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows one web stage: loads the stage's path in a WebView, and releases its context id when
 * destroyed.
 */
public class WebActivity extends AppCompatActivity {
    public ContextPool.MADContext stageContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stageContext = ContextPool.sharedPool().get(this);

        WebView webView = new WebView(this);
        setContentView(webView);
        // The stage path goes to loadUrl as it stands, so it must be a URL the WebView can load.
        webView.loadUrl(stageContext.getPath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated for a configuration change keeps its context id.
        if (!isChangingConfigurations()) {
            ContextPool.sharedPool().release(getIntent().getStringExtra("__ContextID"));
        }
    }
}
