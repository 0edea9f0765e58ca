package tech.belnevex.core;

import android.app.Application;

import java.io.File;

/**
 * Readies, off the main thread, the directories that the worker's environment names, so that the
 * first stage finds them when it reads its files.
 */
public class PreloadTask implements Runnable {
    private final Application app;

    public PreloadTask(Application app) {
        this.app = app;
    }

    @Override
    public void run() {
        File[] dirs = {app.getFilesDir(), app.getCacheDir()};
        for (File dir : dirs) {
            // The result of mkdirs is ignored. It is also false when the directory already exists.
            dir.mkdirs();
        }
    }
}
