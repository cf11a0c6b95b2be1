// Stand-in for the ad platform's SDK: playback callbacks of a native video ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface MediaListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError error);
}
