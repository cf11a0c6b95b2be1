package com.ss.android.ad.api.info;

/**
 * An ad's deep link: the url that opens the advertised app once it is installed.
 */
public class DeepLinkInfo {
    /**
     * May be null or empty; AdInfo.tryOpenApp then returns false without trying to open anything.
     */
    public String openUrl;

    public DeepLinkInfo(String openUrl) {
        this.openUrl = openUrl;
    }
}
