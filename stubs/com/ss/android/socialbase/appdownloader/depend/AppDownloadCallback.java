package com.ss.android.socialbase.appdownloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/*
 * Stand-in for the download engine under the download library: the app downloader's callback,
 * told when the library cancels a download.
 */
public interface AppDownloadCallback {
    void onCancel(DownloadInfo info);
}
