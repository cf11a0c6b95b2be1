package com.ss.android.ad.api.model;

/**
 * How the app treats an ad download: interaction mode and what it reports.
 */
public interface AdConfig {
    /** 0 hands clicks on an installed app to the download action handler. */
    int getInteractionMode();

    /**
     * Off means AdInfo.report sends nothing, whatever the label.
     */
    boolean isReportEnabled();

    /** Whether a download start is dispatched as an event. */
    boolean isEventEnabled();

    /**
     * Null or empty makes the download-start report use the default tag.
     */
    String getEventTag();

    String getFailedLabel();

    long getExtraValue();
}
