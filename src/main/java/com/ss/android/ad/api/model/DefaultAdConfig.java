/*
 * Holds an AdConfig whose getters return their public fields unchanged, so a caller sets the
 * fields before handing the object on.
 */
package com.ss.android.ad.api.model;

/**
 * An AdConfig with settable fields; all off by default.
 */
public class DefaultAdConfig implements AdConfig {
    /**
     * Left at 0, clicks on an installed app go to the download action handler.
     */
    public int interactionMode;
    public boolean reportEnabled;
    public boolean eventEnabled;
    /**
     * May stay null, since reportDownloadStart falls back to the default tag whenever this is
     * empty.
     */
    public String eventTag;
    public String failedLabel;
    public long extraValue;

    @Override
    public int getInteractionMode() {
        return interactionMode;
    }

    @Override
    public boolean isReportEnabled() {
        return reportEnabled;
    }

    @Override
    public boolean isEventEnabled() {
        return eventEnabled;
    }

    @Override
    public String getEventTag() {
        return eventTag;
    }

    @Override
    public String getFailedLabel() {
        return failedLabel;
    }

    @Override
    public long getExtraValue() {
        return extraValue;
    }
}
