/*
 * Builds a TaskExecutor backed by AsyncTask's shared THREAD_POOL_EXECUTOR, so tasks may run
 * concurrently.
 */
package com.meldavik.phoneface.common.executor;

import android.os.AsyncTask;

/**
 * 创建任务执行器：任务并行执行
 */
public final class TaskExecutorBuilder {
    public TaskExecutor build() {
        return new TaskExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
