package com.calvoria.ij.h;

/**
 * Callbacks of a native media ad view: binding, playback and closing.
 */
public interface ADNativeMediaPasterListener {
    void onSuccess();

    void onError(ADError error);

    void onPlayStart();

    /**
     * The views call this when the video pauses, not only when it stops.
     */
    void onPlayStop();

    void onPlayComplete();

    void onPlayError(ADError error);

    void onClose();
}
