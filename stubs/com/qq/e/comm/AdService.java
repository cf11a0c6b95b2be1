// Stand-in for the ad platform's SDK: the service side shared by the stand-in's ads. It makes no
// network calls; it answers each request later on the main looper, with an error for an empty
// position id and with an ad otherwise. Only a test's own setNoAd(true) makes it answer "no ad".
package com.qq.e.comm;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public final class AdService {
    /** Delay before a request is answered, in milliseconds. */
    public static final long ANSWER_MS = 500;
    /** Length of every video the service plays, in milliseconds. */
    public static final long VIDEO_MS = 5000;
    public static final int EMPTY_ID_CODE = 400;
    public static final String EMPTY_ID_MSG = "广告位ID为空";
    public static final int NO_AD_CODE = 501;
    public static final String NO_AD_MSG = "没有广告";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean noAd;

    private AdService() {
    }

    /** Test switch: while true every request is answered with "no ad". */
    public static void setNoAd(boolean value) {
        noAd = value;
    }

    /** The error a request for this position id gets, or null when it gets an ad. */
    public static AdError errorFor(String posId) {
        if (TextUtils.isEmpty(posId)) {
            return new AdError(EMPTY_ID_CODE, EMPTY_ID_MSG);
        }
        return noAd ? new AdError(NO_AD_CODE, NO_AD_MSG) : null;
    }

    public static void post(Runnable task, long delayMs) {
        HANDLER.postDelayed(task, delayMs);
    }

    public static void cancel(Runnable task) {
        HANDLER.removeCallbacks(task);
    }
}
