package com.ss.android.downloadlib.util.async;

import android.os.AsyncTask;

/**
 * Runs tasks on the shared pool, so they do not wait behind other tasks.
 */
public class AsyncTaskUtils {
    public static <P> void execute(AsyncTask<P, ?, ?> task, P[] params) {
        // The shared pool runs tasks side by side, unlike plain execute, which runs them one after
        // another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
