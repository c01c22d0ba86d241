/*
 * Re-exports the platform's parallel pool, so subclasses can run with executeOnExecutor instead of
 * the default one-at-a-time order.
 */
package com.almetor.platform.ui.login.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * AsyncTask, 并提供并行线程池 THREAD_POOL_EXECUTOR
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
