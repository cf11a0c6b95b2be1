// Stand-in for the ad platform's SDK: a splash ad. Answered later on the main looper, it presents
// a plain ad view in the container and is dismissed after SHOW_MS.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.AdService;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** How long the splash ad is shown: 3 seconds. */
    public static final long SHOW_MS = 3000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdService.request(posId, new AdService.Request() {
            @Override
            public void onAd() {
                final TextView adView = new TextView(activity);
                adView.setText("广告");
                adView.setGravity(Gravity.CENTER);
                adView.setBackgroundColor(Color.WHITE);
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                AdService.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(adView);
                        listener.onADDismissed();
                    }
                }, SHOW_MS);
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }
}
