/*
 * Runs AsyncTasks on a wrapped Executor through executeOnExecutor with no parameters. The
 * constructor is package-private, so instances come from TaskExecutorBuilder.
 */
package com.meldavik.phoneface.common.executor;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * 在线程池上执行 AsyncTask
 */
public final class TaskExecutor {
    private final Executor executor;

    TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    public void execute(AsyncTask<Object, ?, ?> task) {
        // An AsyncTask runs only once; executing the same task again throws IllegalStateException.
        task.executeOnExecutor(executor);
    }
}
