package com.ss.android.downloadlib.download;

import com.ss.android.ad.api.model.AdConfig;
import com.ss.android.ad.api.model.AdModel;
import com.ss.android.ad.api.model.DownloadStatusChangeListener;
import com.ss.android.ad.api.model.EventConfig;

/**
 * Drives one ad model's download and tells the listeners its state.
 */
public interface DownloadController {
    /**
     * Returns this for chaining; the key is what removeListener takes, where 0 removes all.
     */
    DownloadController addListener(int key, DownloadStatusChangeListener listener);

    DownloadController setEventConfig(EventConfig eventConfig);

    DownloadController setAppConfig(AdConfig appConfig);

    /**
     * The model the listeners are told about; bind it before startMonitor.
     */
    DownloadController bindAdModel(AdModel adModel);

    void cancelDownload();

    /** Looks up the model's download and tells the listeners its state. */
    void startMonitor();

    /** Key 0 removes all; returns true when none is left and monitoring stopped. */
    boolean removeListener(int key);

    boolean isListening();

    long getStopTime();

    void onDownloadClick();
}
