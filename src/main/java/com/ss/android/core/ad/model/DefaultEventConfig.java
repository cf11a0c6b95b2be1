/*
 * Holds an EventConfig whose getters return their fields directly. A fresh instance means link
 * mode 0, no install tracking, no toast and download mode 0.
 */
package com.ss.android.core.ad.model;

import com.ss.android.ad.api.model.EventConfig;

/**
 * An EventConfig with settable fields: plain download with the default handler by default.
 */
public class DefaultEventConfig implements EventConfig {
    /**
     * AdInfo.setEventConfig copies this into its own linkMode, so changing it afterwards does not
     * reach an AdInfo that is already configured.
     */
    public int linkMode;
    public boolean trackInstall;
    /**
     * The only field that does not start at Java's default value.
     */
    public boolean useDefaultHandler = true;
    public boolean showManageToast;
    public int downloadMode;

    @Override
    public int getLinkMode() {
        return linkMode;
    }

    @Override
    public boolean shouldTrackInstall() {
        return trackInstall;
    }

    @Override
    public boolean useDefaultHandler() {
        return useDefaultHandler;
    }

    @Override
    public boolean shouldShowManageToast() {
        return showManageToast;
    }

    @Override
    public int getDownloadMode() {
        return downloadMode;
    }
}
