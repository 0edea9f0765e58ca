package com.meldavik.phoneface.decode;

import android.os.Handler;
import android.os.Looper;

import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.utils.Logs;

import java.util.concurrent.CountDownLatch;

/**
 * 图像解码线程
 */
public final class DecodeThread extends Thread {
    private final CameraSurfaceView surfaceView;
    private Handler handler;
    private final CountDownLatch readyLatch;

    public DecodeThread(CameraSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        readyLatch = new CountDownLatch(1);
    }

    /**
     * Blocks until run has created the handler on the decode thread. If interrupted it keeps the
     * caller's interrupt status and may return null.
     */
    public Handler getHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            Logs.e("DecodeThread", "InterruptedException");
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is created after Looper.prepare, so it binds to this thread's looper. The
        // latch is released only then.
        handler = new FaceDecodeHandler(surfaceView);
        readyLatch.countDown();
        Looper.loop();
    }

}
