/*
 * Reads a liveness result file fully into memory, then posts it with the name, ID number, app id
 * and secret to the configured URL through KGHttpRequestUtils. The server's response text goes to
 * callback, and failures go to fail. A file that cannot be read ends in fail before any request is
 * made.
 */
package com.almetix.kgocr.result;

import android.util.Log;

import com.almetix.kgocr.util.KGHttpRequestUtils;
import com.almetix.kgocr.util.KGNetworkCallback;
import com.almetix.kgocr.util.LivenessUtils;

import java.io.IOException;

/**
 * 把活体检测结果文件连同姓名、身份证号提交到核验服务器
 */
public class KGVerificationUtil {
    private static final String TAG = "KGVerificationUtil";

    public interface IVerifyResultCallback {
        void callback(String response);

        void fail(String error);
    }

    private final String appId;
    private final String secret;
    private final String url;

    public KGVerificationUtil(String appId, String secret, String url) {
        this.appId = appId;
        this.secret = secret;
        this.url = url;
    }

    public void getVerifyResult(String name, String idNumber, String livenessFilePath, final IVerifyResultCallback callback) {
        byte[] liveness;
        try {
            liveness = LivenessUtils.readFile(livenessFilePath);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "读取活体检测结果失败: " + e);
            callback.fail("活体检测结果文件无效");
            return;
        }
        KGHttpRequestUtils.postVerifyLiveness(url, appId, secret, name, idNumber, liveness, new KGNetworkCallback() {
            @Override
            public void completed(String result) {
                callback.callback(result);
            }

            @Override
            public void failed(int statusCode, String statusString) {
                // Only the status text is forwarded; the numeric status code is dropped.
                callback.fail(statusString);
            }
        });
    }
}
