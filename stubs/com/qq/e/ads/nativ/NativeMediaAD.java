// Stand-in for the ad platform's SDK: requests native (self-rendered) ads. A request is answered
// later on the main looper with the number of ads asked for; their pattern types cycle 2, 1, 3,
// 4 (index 0 is a video ad) and the even-index ones are app ads.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.AdService;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeMediaAD {
    private static final int[] PATTERN_TYPES = {2, 1, 3, 4};

    private final String posId;
    private final NativeMediaADListener listener;
    private DownAPPConfirmPolicy policy = DownAPPConfirmPolicy.Default;

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
        this.policy = policy;
    }

    public void loadAD(final int count) {
        AdService.request(posId, new AdService.Request() {
            @Override
            public void onAd() {
                List<NativeMediaADData> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeMediaADData(listener, PATTERN_TYPES[i % PATTERN_TYPES.length], i % 2 == 0, i + 1));
                }
                listener.onADLoaded(ads);
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }

    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeMediaADData data);

        void onADError(NativeMediaADData data, AdError error);

        void onADVideoLoaded(NativeMediaADData data);

        void onADExposure(NativeMediaADData data);

        void onADClicked(NativeMediaADData data);
    }
}
