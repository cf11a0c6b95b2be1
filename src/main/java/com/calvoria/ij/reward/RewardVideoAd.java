/*
 * Wraps a single reward video ad for one activity, with an optional autoShow mode that plays the
 * ad as soon as it loads. The constructor checks the activity, builds the RewardVideoAD with a
 * RewardVideoListener, and loads at once when autoShow is set. Later loadAd calls reuse a loaded,
 * unshown, unexpired ad and otherwise request a new one. The listener sets loaded on success and
 * forwards close, reward and error callbacks to the ADRewardListener, while request, exposure,
 * click and error events go to ReportUtil when isReport is set.
 */
package com.calvoria.ij.reward;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.ReportUtil;
import com.calvoria.ij.h.util.TsUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Date;

public final class RewardVideoAd extends AReward {

    private RewardVideoAD videoAd;
    private String posId = "";
    /**
     * Set by onADLoad and reset only in the constructor; loadAd and showAd also check hasShown()
     * and the expiry, so this flag alone does not mean an ad can be played.
     */
    private boolean loaded;
    private boolean cached;

    public RewardVideoAd(Activity activity , boolean autoShow , String target ,ADRewardListener listener) throws Exception {
        this.activity = activity;
        this.listener = listener;
        this.autoShow = autoShow;
        this.target = target;
        if (!TsUtil.isValidActivity(this.activity)) {
            final Exception e = new Exception("Activity is not running");
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, e.getMessage()));
            }
            NSLog.e("ad","adreward.precondition" , e );
            throw e;
        }

        // A missing position ID is logged and reported to the listener, but construction goes on
        // and the ad object is still built with the empty ID.
        String posId = this.fetchPosId(this.activity);
        if (posId == null || posId.length() == 0) {
            NSLog.i("ad","激励广告ID空");
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "激励广告ID空"));
            }
        }

        isReport = ADShow.isReport(activity);

        // The second fetchPosId call returns the cached ID when the first lookup succeeded.
        this.videoAd = new RewardVideoAD(activity, ADShow.getInstance().getAppId(activity, 8, target, 1), this.fetchPosId(activity), new RewardVideoListener());
        this.loaded = false;
        this.cached = false;

        if (this.autoShow) {
            this.reportRequest();
            this.videoAd.loadAD();
        }
    }

    private RewardVideoAd() {
    }

    /**
     * Caches a non-empty ID; an empty one is looked up and logged again on each call.
     */
    private String fetchPosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 8, target, 1);
            if (TextUtils.isEmpty(posId)) {
                NSLog.e("ad",  "激励视频广告ID空" , new Exception("1->8-> null"));
            }
        }


        return posId;
    }

    private void reportRequest() {
        if (isReport)
            ReportUtil.reportRequest(activity, 1, 8, fetchPosId(activity));
    }

    private void reportRequestError(String error) {
        if (isReport)
            ReportUtil.reportRequestError(activity, 1, 8, this.fetchPosId(this.activity), error);
    }

    private void reportExposure() {
        if (isReport)
            ReportUtil.reportExposured(activity, 1, 8, fetchPosId(activity));
    }

    private void checkPrecondition() throws Exception {
        if (!TsUtil.isValidActivity(this.activity)) {
            final Exception e = new Exception("Activity is not running");
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, e.getMessage()));
            }
            NSLog.e("ad","adreward.precondition" , e );
            throw e;
        }

        String posId = this.fetchPosId(this.activity);
        if (posId == null || posId.length() == 0) {
            NSLog.i("ad","激励广告ID空");
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "激励广告ID空"));
            }
        }
    }

    @Override
    public Date getExpireTimestamp() {
        // Converts the elapsedRealtime-based expiry to wall-clock time: currentTimeMillis
        // 5,000,000, expiry 160,000 and elapsedRealtime 100,000 give 5,060,000.
        if (this.videoAd != null && this.loaded) {
            return new Date((System.currentTimeMillis() + this.videoAd.getExpireTimestamp() - SystemClock.elapsedRealtime()));
        }

        return null;
    }

    @Override
    public void loadAd() {
        // A loaded, unshown ad with more than 1000 ms before expiry is reused, and shown now only
        // if autoShow is set; an expired, already shown or not yet loaded ad triggers a new
        // request. Without an ad object or a running activity, the listener gets code -1 instead.
        if (this.videoAd != null && TsUtil.isValidActivity(this.activity)) {
            if (loaded) {
                if (!videoAd.hasShown()) {
                    if (SystemClock.elapsedRealtime() < this.videoAd.getExpireTimestamp() - 1000) {
                        if (autoShow) {
                            videoAd.showAD();
                            this.reportExposure();
                        }
                        return;
                    }
                    this.reportRequest();
                    videoAd.loadAD();
                    return;
                }
                this.reportRequest();
                videoAd.loadAD();
            } else {
                this.reportRequest();
                videoAd.loadAD();
                return;
            }
        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            this.reportRequestError("Activity is not running");
        }
    }

    @Override
    public void loadAd(boolean autoShow) {
        // Stores the flag before anything else so that both the reuse branch and a later onADLoad
        // use it; otherwise the same as loadAd().
        this.autoShow = autoShow;

        if (this.videoAd != null && TsUtil.isValidActivity(this.activity)) {
            if (loaded) {
                if (!videoAd.hasShown()) {
                    if (SystemClock.elapsedRealtime() < this.videoAd.getExpireTimestamp() - 1000) {
                        if (autoShow) {
                            videoAd.showAD();
                            this.reportExposure();
                        }
                        return;
                    }
                    this.reportRequest();
                    videoAd.loadAD();
                    return;
                }
                this.reportRequest();
                videoAd.loadAD();
            } else {
                this.reportRequest();
                videoAd.loadAD();
                return;
            }
        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            this.reportRequestError("Activity is not running");
        }
    }

    @Override
    public boolean showAd() {
        // An inactive activity is logged and reported as a request error, but the listener is not
        // told.
        if (!TsUtil.isValidActivity(this.activity)) {
            NSLog.e("ad","adreward.show" , new Exception("Activity is not running"));
            this.reportRequestError("show -> Activity is not running");
            return false;
        }

        // Same readiness test as loadAd: with expiry 160,000, showing is allowed while
        // elapsedRealtime is below 159,000.
        if (this.videoAd != null && loaded && !videoAd.hasShown() && SystemClock.elapsedRealtime() < this.videoAd.getExpireTimestamp() - 1000) {
            videoAd.showAD();
            this.reportExposure();
            return true;
        }

        return false;
    }

    class RewardVideoListener implements RewardVideoADListener {
        /**
         * 广告被点击
         */
        @Override
        public final void onADClick() {
            if (isReport) {
                ReportUtil.reportClick(activity, 1, 8, fetchPosId(activity));
            }
        }

        /**
         * 广告被关闭
         */
        @Override
        public final void onADClose() {
            if (videoAd == null || activity == null || listener == null) {
                return;
            }
            listener.onClose();
        }

        @Override
        public final void onADExpose() {
            NSLog.d("ad","激励广告曝光");
        }

        /**
         * 激励视频广告加载完毕
         */
        @Override
        public final void onADLoad() {
            loaded = true;

            if (isReport) {
                ReportUtil.reportRequestSucc(activity, 1, 8, fetchPosId(activity));
            }

            // In autoShow mode the ad is played and the exposure reported before the listener gets
            // onSuccess.
            if (autoShow && videoAd != null && activity != null) {
                videoAd.showAD();
                reportExposure();
            }
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public final void onADShow() {
            NSLog.d("ad","激励广告显示");
        }

        @Override
        public final void onError(AdError error) {
            NSLog.e("ad", "adreward.onADError" , error == null ? new Exception("曝光错误") : new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            // There is no retry here: each error goes to the listener and is then reported as a
            // request error.
            if (videoAd != null && activity != null && listener != null) {
                listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }

            reportRequestError(error.getErrorMsg());
        }

        @Override
        public final void onReward() {
            NSLog.i("ad","激励广告激励发放");
            if (videoAd == null || activity == null || listener == null) {
                return;
            }

            listener.onReward();
        }

        /**
         * 视频素材缓存完成
         */
        @Override
        public final void onVideoCached() {
            cached = true;
        }

        @Override
        public final void onVideoComplete() {
            NSLog.d("ad","激励广告播放完成");
        }
    }
}
