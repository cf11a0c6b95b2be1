// Stand-in for the ad platform's SDK: a rewarded video ad. It loads later on the main looper with
// an expiry on the SystemClock.elapsedRealtime() clock, shows once, plays, rewards and closes.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.AdService;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    /** How long a loaded ad stays valid: 30 minutes. */
    public static final long VALID_MS = 30 * 60 * 1000;

    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdService.request(posId, new AdService.Request() {
            @Override
            public void onAd() {
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                listener.onADLoad();
                listener.onVideoCached();
            }

            @Override
            public void onError(AdError error) {
                listener.onError(error);
            }
        });
    }

    /** Shows a loaded ad once; the video then plays to its end, rewards and closes. */
    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        AdService.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
            }
        }, 0);
        AdService.post(new Runnable() {
            @Override
            public void run() {
                listener.onReward();
                listener.onVideoComplete();
                listener.onADClose();
            }
        }, AdService.VIDEO_MS);
    }

    public boolean hasShown() {
        return shown;
    }

    /** The expiry on the SystemClock.elapsedRealtime() clock; 0 before loading. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
