package com.ss.android.ad.api.model;

import com.ss.android.ad.api.info.DownloadStatusInfo;

/**
 * Told on the main thread of each change of an ad's download state.
 */
public interface DownloadStatusChangeListener {
    void onIdle();

    void onDownloadStart(AdModel model, EventConfig eventConfig);

    /** percent is a whole percentage of the file. */
    void onDownloadActive(DownloadStatusInfo info, int percent);

    void onDownloadPaused(DownloadStatusInfo info, int percent);

    void onFailed(DownloadStatusInfo info);

    void onFinished(DownloadStatusInfo info);

    /**
     * AdInfo.notifyStatus calls this instead of onFinished when the finished app's package is
     * already installed.
     */
    void onInstalled(DownloadStatusInfo info);
}
