package com.ss.android.ad.api.model;

/**
 * Per-download behaviour: link mode, install tracking, toast and handler choice.
 */
public interface EventConfig {
    /** 0 plain download, 1 open the app by its deep link, 2 also try the market. */
    int getLinkMode();

    boolean shouldTrackInstall();

    /**
     * False makes the ad use AdInfo.ModelDownloadHandler in place of the default handler.
     */
    boolean useDefaultHandler();

    boolean shouldShowManageToast();

    int getDownloadMode();
}
