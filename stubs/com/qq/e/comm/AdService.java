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

    /** What a request for an ad is answered with. */
    public interface Request {
        void onAd();

        void onError(AdError error);
    }

    /**
     * Answers the request after ANSWER_MS: an error for an empty position id, or "no ad" while the
     * test switch is on; an ad otherwise.
     */
    public static void request(final String posId, final Request request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    request.onError(new AdError(EMPTY_ID_CODE, EMPTY_ID_MSG));
                } else if (noAd) {
                    request.onError(new AdError(NO_AD_CODE, NO_AD_MSG));
                } else {
                    request.onAd();
                }
            }
        }, ANSWER_MS);
    }

    public static void post(Runnable task, long delayMs) {
        HANDLER.postDelayed(task, delayMs);
    }

    public static void cancel(Runnable task) {
        HANDLER.removeCallbacks(task);
    }
}
