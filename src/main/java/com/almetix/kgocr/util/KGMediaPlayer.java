/*
 * Holds at most one MediaPlayer at a time. setMediaSource releases any previous player, opens the
 * asset's file descriptor, prepares synchronously and starts playback, and it releases again on
 * any error. stop halts playback without freeing anything; release frees the player.
 */
package com.almetix.kgocr.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放 assets 中的提示音
 */
public class KGMediaPlayer {
    private static final String TAG = "KGMediaPlayer";
    private MediaPlayer mediaPlayer;

    /**
     * 停止当前的声音，播放 assets 中的 asset
     */
    public void setMediaSource(Context context, String asset, boolean loop) {
        // Releases the previous player so sounds never overlap.
        release();
        try {
            // openFd works only for assets stored uncompressed in the APK; others throw and are
            // handled by the catch.
            AssetFileDescriptor fd = context.getAssets().openFd(asset);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // MediaPlayer keeps its own copy of the descriptor, so closing it here leaves playback
            // intact.
            fd.close();
            mediaPlayer.setLooping(loop);
            // prepare blocks the calling thread until the player is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "播放失败 " + asset + ": " + e);
            release();
        }
    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
