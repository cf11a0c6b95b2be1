package com.ss.android.core.ad.event;

import com.ss.android.ad.api.model.AdModel;

/**
 * Dispatched when an ad's download has started.
 */
public class DownloadStartEvent {
    /**
     * AdManager.dispatchEvent reads the model's name, so this must not be null.
     */
    public final AdModel model;

    public DownloadStartEvent(AdModel model) {
        this.model = model;
    }
}
