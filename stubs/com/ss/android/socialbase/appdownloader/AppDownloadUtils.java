package com.ss.android.socialbase.appdownloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/*
 * Stand-in for the download engine under the download library: groups a task's status.
 */
public class AppDownloadUtils {
    /** 1 for a running task, 3 for one that has ended or not started (this engine does not pause). */
    public static int convertStatus(int status) {
        return status == DownloadInfo.STATUS_RUNNING ? 1 : 3;
    }
}
