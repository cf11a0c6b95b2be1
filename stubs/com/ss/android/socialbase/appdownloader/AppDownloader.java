package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.depend.AppDownloadCallback;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/*
 * Stand-in for the download engine under the download library: the app downloader's
 * entry, which submits tasks to the Downloader stand-in.
 */
public class AppDownloader {
    private static final AppDownloader INSTANCE = new AppDownloader();

    /** Told when the library cancels a download; set by the library's caller. */
    public AppDownloadCallback callback;

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    /** Starts the task and returns its id, or 0 when it has no context or URL. */
    public int addDownloadTask(AppTaskBuilder task) {
        if (task.context == null || TextUtils.isEmpty(task.url)) {
            return 0;
        }
        Downloader.init(task.context);
        return Downloader.start(task.url, task.savePath, task.headers, task.progressInterval, task.listener);
    }

    /** The task for the URL saved to the engine's own place, or null. */
    public static DownloadInfo getDownloadInfo(Context context, String url) {
        Downloader.init(context);
        return Downloader.getDownloadInfo(url, null);
    }

    /** A click on a known task: a failed one starts again, any other goes on as it is. */
    public static void handleStatus(Context context, int id, int status) {
        if (status == DownloadInfo.STATUS_FAILED) {
            Downloader.init(context);
            Downloader.restart(id);
        }
    }
}
