package com.calvoria.ij.h;

/**
 * Callbacks of a rewarded ad: loaded, failed, reward earned and closed.
 */
public interface ADRewardListener {
    /**
     * onSuccess reports a loaded ad; showing it is a separate step.
     */
    void onSuccess();

    void onError(ADError error);

    void onReward();

    void onClose();
}
