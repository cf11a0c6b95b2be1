package com.calvoria.ij.h.util;

import com.calvoria.ij.h.ADRewardListener;
import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * A loaded native ad and its listener, handed to the reward page through ADShow.
 */
public class RewardNativeWrap {
    /**
     * Both fields start null and stay so until whoever stores the wrap sets them.
     */
    public NativeMediaADData adData;
    public ADRewardListener listener;
}
