// Stand-in for the ad platform's SDK: one native ad made by NativeMediaAD. Pattern types: 1 image,
// 2 video, 3 three images, 4 icon. A video preloads later on the main looper and, once bound to a
// MediaView and played, runs for AdService.VIDEO_MS to completion. Image URLs are empty.
package com.qq.e.ads.nativ;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.comm.AdService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeMediaADData {
    /** App statuses: not installed, installed, update available, downloading, downloaded, failed. */
    public static final int APP_NOT_INSTALLED = 0;
    public static final int APP_INSTALLED = 1;
    public static final int APP_UPDATE = 2;
    public static final int APP_DOWNLOADING = 4;
    public static final int APP_DOWNLOADED = 8;
    public static final int APP_DOWNLOAD_FAILED = 16;

    private final NativeMediaAD.NativeMediaADListener adListener;
    private final int patternType;
    private final boolean app;
    private final int number;
    private int appStatus = APP_NOT_INSTALLED;
    private int progress;
    private boolean preloading;
    private boolean videoLoaded;
    private MediaView mediaView;
    private MediaListener mediaListener;
    private boolean playing;
    private boolean completed;
    private long playedMs;
    private long startedAt;
    private boolean volumeOn = true;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            playing = false;
            completed = true;
            if (mediaListener != null) {
                mediaListener.onVideoComplete();
            }
        }
    };

    NativeMediaADData(NativeMediaAD.NativeMediaADListener adListener, int patternType, boolean app, int number) {
        this.adListener = adListener;
        this.patternType = patternType;
        this.app = app;
        this.number = number;
    }

    public int getAdPatternType() {
        return patternType;
    }

    public String getTitle() {
        return "广告" + number;
    }

    public String getDesc() {
        return "广告描述" + number;
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public List<String> getImgList() {
        return patternType == 3 ? Arrays.asList("", "", "") : new ArrayList<String>();
    }

    public boolean isAPP() {
        return app;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isVideoAD() {
        return patternType == 2;
    }

    /** Loads a video ad's material later and then reports onADVideoLoaded. */
    public void preLoadVideo() {
        if (!isVideoAD() || videoLoaded || preloading) {
            return;
        }
        preloading = true;
        AdService.post(new Runnable() {
            @Override
            public void run() {
                preloading = false;
                videoLoaded = true;
                adListener.onADVideoLoaded(NativeMediaADData.this);
            }
        }, AdService.ANSWER_MS);
    }

    public boolean isVideoLoaded() {
        return videoLoaded;
    }

    public void bindView(MediaView view, boolean useDefaultController) {
        this.mediaView = view;
    }

    public void setMediaListener(MediaListener listener) {
        this.mediaListener = listener;
    }

    /** Starts or continues a bound video that has not completed. */
    public void play() {
        if (mediaView == null || !isVideoAD() || playing || completed) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        AdService.post(new Runnable() {
            @Override
            public void run() {
                if (mediaListener != null) {
                    mediaListener.onVideoStart();
                }
            }
        }, 0);
        AdService.post(complete, AdService.VIDEO_MS - playedMs);
    }

    /** Pauses a playing video. */
    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        playedMs += SystemClock.uptimeMillis() - startedAt;
        AdService.cancel(complete);
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    public void resume() {
        play();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setVolumeOn(boolean on) {
        this.volumeOn = on;
    }

    public void onScroll(int position, View view) {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onExposured(View view) {
        adListener.onADExposure(this);
    }

    /** Reports the click; an app ad not yet downloading starts downloading. */
    public void onClicked(View view) {
        adListener.onADClicked(this);
        if (app && appStatus != APP_DOWNLOADING) {
            appStatus = APP_DOWNLOADING;
            progress = 0;
            adListener.onADStatusChanged(this);
        }
    }

    public void destroy() {
        AdService.cancel(complete);
        playing = false;
        mediaView = null;
        mediaListener = null;
    }
}
