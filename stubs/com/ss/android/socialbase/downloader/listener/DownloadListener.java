package com.ss.android.socialbase.downloader.listener;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/*
 * Stand-in for the download engine under the download library: told, on the download's
 * own thread, of each status change and of the progress (at most every progress interval).
 */
public interface DownloadListener {
    void onStatusChanged(DownloadInfo info);
}
