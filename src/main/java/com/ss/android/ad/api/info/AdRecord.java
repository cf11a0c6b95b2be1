package com.ss.android.ad.api.info;

/**
 * What is kept for an ad's package: the ad's ids and the url that opens the installed app.
 */
public class AdRecord {
    public long id;
    public long extValue;
    /**
     * InstallTracker.track never sets this, so records made there keep openUrl null.
     */
    public String openUrl;
    public String logExtra;
}
