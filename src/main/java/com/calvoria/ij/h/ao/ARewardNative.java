package com.calvoria.ij.h.ao;

import android.app.Activity;

import com.calvoria.ij.h.ADRewardListener;

import java.util.Date;

/**
 * Base of a rewarded ad that may fall back to a native video ad.
 */
public abstract class ARewardNative {
    protected Activity activity;
    protected ADRewardListener listener;
    /**
     * A subclass fills these fields; as in AReward, target, type and platform pick the settings
     * entry.
     */
    protected String target;
    /** Whether events are sent through ReportUtil, read from the settings. */
    protected boolean isReport;

    /** Wall-clock expiry of the loaded ad, or null while none is loaded. */
    public abstract Date getExpireTimestamp();

    /**
     * This class has no autoShow form, so a caller shows the ad through showAd.
     */
    public abstract void loadAd();

    /** Shows a loaded ad; false when there is none to show. */
    public abstract boolean showAd();
}
