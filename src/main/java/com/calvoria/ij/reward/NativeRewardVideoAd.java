/*
 * Loads and shows a rewarded ad for one activity. It uses a reward video ad when a reward position
 * ID is configured and a self-rendered native media ad otherwise. loadAd resets the state and
 * starts one request, and the two listener inner classes record readiness, report results through
 * ReportUtil when isReport is set, and notify the ADRewardListener. Failed loads are retried on a
 * Handler through loadRetryTask after 20 seconds, up to three attempts per ad kind, and three
 * failed reward video attempts switch to the native ad if a native position ID exists. showAd
 * either plays the reward video directly or hands the native ad data to a video activity keyed by
 * broadcastAction.
 */
package com.calvoria.ij.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ij.config.AdSlot;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.ReportUtil;
import com.calvoria.ij.h.util.RewardNativeWrap;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdVideoActivity;
import com.calvoria.ij.h.view.AdVideoLandscapeActivity;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.List;

public final class NativeRewardVideoAd extends ARewardNative {

    /**
     * After loadAd exactly one of rewardVideoAd and nativeAd is non-null, and the retry task, the
     * callbacks and showAd all use which one is set to decide the path.
     */
    private RewardVideoAD rewardVideoAd;
    private NativeMediaAD nativeAd;

    private String posId = "";
    private String nativePosId = "";
    /**
     * Attempt counters start at 1 for the first request; loadRetryTask raises the one for the
     * active ad kind before each reload, and the listeners stop retrying once it reaches 3.
     */
    private int rewardLoadCount = 1;
    private int nativeLoadCount = 1;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object, and retries run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds (20 seconds) between a failed load and its retry.
     */
    private long retryDelay = 20000;
    /**
     * The native ad chosen in NativeMediaListener.onADLoaded; showAd needs it non-null to take the
     * native path.
     */
    private NativeMediaADData nativeAdData;
    /**
     * Wall-clock time of the last native load, the base of the 30-minute native expiry.
     */
    private long loadTime;
    /**
     * Unique per native load ("k_" plus the load time in ms); it is both the key under which
     * showAd stores the wrapped ad in ADShow and the action of the broadcasts sent by the native
     * listener.
     */
    private String broadcastAction;
    /**
     * True once either ad kind has loaded; cleared at the start of each loadAd.
     */
    private boolean rewardReady;
    /**
     * Orientation read from the native ad slot; -1 means none was read, and showAd then follows
     * the activity's current orientation.
     */
    private int adStyle = -1;

    /**
     * Fails early when the activity is not running: the listener gets an ADError with code -1, and
     * the same exception is logged and thrown, so no instance is returned.
     */
    public NativeRewardVideoAd(Activity activity , String target ,ADRewardListener listener) throws Exception {
        this.activity = activity;
        this.listener = listener;
        this.target = target;
        if (!TsUtil.isValidActivity(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            final Exception e = new Exception("Activity is not running");
            NSLog.e( "ad","adrewardnative.precondition" , e );
            throw e;
        }

        isReport = ADShow.isReport(activity);
    }

    private NativeRewardVideoAd() {
    }

    /**
     * Looks up the reward position ID once and caches it; an empty result is not cached, so each
     * later call queries ADShow again and logs the error again.
     */
    private String fetchRewardPosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 8, target, 1);
            if (TextUtils.isEmpty(posId)) {
                NSLog.e("ad", "激励视频广告ID空" , new Exception("1->8-> null"));
            }
        }


        return posId;
    }

    private void checkPrecondition() throws Exception {
        if (!TsUtil.isValidActivity(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            final Exception e = new Exception("Activity is not running");
            NSLog.e("ad","adrewardnative.precondition" , e );
            throw e;
        }
    }

    /**
     * Caches the native position ID the same way; only a non-empty lookup also reads the slot
     * orientation into adStyle, so adStyle stays -1 when the slot is null.
     */
    private String fetchNativePosId(Context context) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 4, target, 1);
            if (TextUtils.isEmpty(nativePosId)) {
                NSLog.i("ad", "原生视频广告（自渲染）ID空 1->4-> null");
            } else {
                AdSlot slot = ADShow.getInstance().getSlot(context, 10, target, 2);
                if (slot != null) {
                    adStyle = slot.orientation;
                }
            }
        }

        return nativePosId;
    }

    @Override
    public Date getExpireTimestamp() {
        // The reward video expiry is on the elapsedRealtime clock (showAd compares it with
        // SystemClock.elapsedRealtime), so it is shifted to wall-clock time: currentTimeMillis
        // 5,000,000, expiry 160,000 and elapsedRealtime 100,000 give 5,060,000, one minute ahead.
        if (rewardReady) {
            if (rewardVideoAd != null) {
                return new Date((System.currentTimeMillis() + rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime()));
            } else {
                // Native ads get a fixed lifetime of 1,800,000 ms (30 minutes) from loadTime.
                return new Date(loadTime + 1000 * 60 * 30);
            }
        }

        // Null until an ad of either kind has loaded.
        return null;
    }

    @Override
    public void loadAd() {
        // Unlike the constructor, this reports the problem to the listener but does not throw.
        if (!TsUtil.isValidActivity(this.activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }

        rewardReady = false;
        rewardLoadCount = 1;
        nativeLoadCount = 1;
        // Cancels any retry still pending from an earlier cycle before the counters restart, so it
        // cannot fire against the new request and raise its count.
        handler.removeCallbacks(loadRetryTask);

        String rewardPosId = fetchRewardPosId(activity);
        // Without a reward position ID the native ad is used from the start, and rewardVideoAd is
        // nulled so the callbacks and showAd treat this as a native cycle.
        if (TextUtils.isEmpty(rewardPosId)) {
            rewardVideoAd = null;

            String nativePosId = fetchNativePosId(activity);
            nativeAd = new NativeMediaAD(activity, ADShow.getInstance().getAppId(activity, 4, target, 1), nativePosId, new NativeMediaListener());
            nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        } else {
            nativeAd = null;
            rewardVideoAd = new RewardVideoAD(activity, ADShow.getInstance().getAppId(activity, 8, target, 1), rewardPosId, new NativeRewardVideoListener());
        }

        if (rewardVideoAd != null) {
            if (isReport) {
                ReportUtil.reportRequest(activity, 1, 8, fetchRewardPosId(activity));
            }
            rewardVideoAd.loadAD();
        } else {
            if (isReport) {
                ReportUtil.reportRequest(activity, 1, 4, fetchNativePosId(activity));
            }
            nativeAd.loadAD(3);
        }
    }

    /**
     * Callbacks for the reward video path; onADClose and onReward return early once rewardVideoAd
     * is null, as it is after the fallback to native.
     */
    class NativeRewardVideoListener implements RewardVideoADListener {

        @Override
        public final void onADClick() {
            if (isReport) {
                ReportUtil.reportClick(activity, 1, 8, fetchRewardPosId(activity));
            }
        }

        @Override
        public final void onADClose() {
            if (rewardVideoAd == null || listener == null) {
                return;
            }

            listener.onClose();
        }

        @Override
        public final void onADExpose() {
            NSLog.d("ad", "激励广告曝光");
        }

        @Override
        public final void onADLoad() {
            rewardReady = true;
            nativeAdData = null;

            // A success cancels any retry queued by an earlier failure.
            handler.removeCallbacks(loadRetryTask);

            if (isReport) {
                ReportUtil.reportRequestSucc(activity, 1, 8, fetchRewardPosId(activity));
            }

            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public final void onADShow() {
            NSLog.d("ad", "激励广告显示");
        }

        @Override
        public final void onError(AdError error) {
            if (isReport) {
                ReportUtil.reportRequestError(activity, 1, 8, fetchRewardPosId(activity), error.getErrorMsg());
            }

            // An error after a successful load goes straight to the listener; only errors before
            // the first load in a cycle are retried.
            if (rewardReady) {
                NSLog.e( "ad","adrewardnative.onADError" , error == null ? new Exception("曝光错误") : new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
                if (listener != null) {
                    listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            } else {
                // Trace: loadAd sets the count to 1; failures at counts 1 and 2 schedule retries
                // that raise it to 2 and then 3, and the failure at 3 falls through to the
                // fallback, so the reward video is tried three times.
                if (rewardLoadCount < 3) {
                    handler.removeCallbacks(loadRetryTask);
                    handler.postDelayed(loadRetryTask, retryDelay);
                } else {
                    NSLog.e("ad", "adrewardnative.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg() + " ->" ));
                    String nativePosId;
                    handler.removeCallbacks(loadRetryTask);
                    nativePosId = fetchNativePosId(activity);

                    // With no native position ID there is nothing to fall back to, so the last
                    // reward error goes to the listener.
                    if (TextUtils.isEmpty(nativePosId)) {
                        if (listener != null) {
                            listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                        }
                    } else {
                        // 激励视频多次失败后改用原生视频广告
                        rewardVideoAd = null;
                        // The native path starts its own three-attempt cycle.
                        nativeLoadCount = 1;
                        nativeAd = new NativeMediaAD(activity, ADShow.getInstance().getAppId(activity, 4, target, 1), nativePosId, new NativeMediaListener());
                        nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);

                        if (isReport) {
                            ReportUtil.reportRequest(activity, 1, 4, fetchNativePosId(activity));
                        }
                        nativeAd.loadAD(3);
                    }
                }
            }
        }

        @Override
        public final void onReward() {
            NSLog.i("ad","激励广告激励发放");
            if (rewardVideoAd == null || listener == null) {
                return;
            }

            listener.onReward();
        }

        @Override
        public final void onVideoCached() {
        }

        @Override
        public final void onVideoComplete() {
            NSLog.d("ad","激励广告播放完成");
        }
    }

    /**
     * Callbacks for the native path; the video-loaded and status callbacks broadcast on
     * broadcastAction, the same value showAd passes to the video activity as the "key" extra.
     */
    class NativeMediaListener implements NativeMediaAD.NativeMediaADListener {

        /**
         * 原生广告加载成功返回广告对象
         */
        @Override
        public final void onADLoaded(final List<NativeMediaADData> list) {
            // Cleared first so that the pattern search below starts fresh.
            nativeAdData = null;
            rewardReady = true;

            if (isReport) {
                ReportUtil.reportRequestSucc(activity, 1, 4, fetchNativePosId(activity));
            }

            handler.removeCallbacks(loadRetryTask);
            broadcastAction = "k_" + System.currentTimeMillis();
            loadTime = System.currentTimeMillis();

            // Prefers the first ad whose pattern type is 2, the type that gets preLoadVideo below;
            // if none matches, the first ad in the list is used.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAdPatternType() == 2) {
                    nativeAdData = list.get(i);
                    break;
                }
            }

            if (nativeAdData == null) {
                nativeAdData = list.get(0);
            }

            if (nativeAdData.getAdPatternType() == 2) {
                nativeAdData.preLoadVideo();
            }

            // Success is reported only while nativeAd is still set.
            if (listener != null && nativeAd != null) {
                listener.onSuccess();
            }
        }

        @Override
        public final void onADError(final NativeMediaADData adData, AdError error) {
            handler.removeCallbacks(loadRetryTask);

            if (isReport) {
                ReportUtil.reportRequestError(activity, 1, 4, fetchNativePosId(activity), error.getErrorMsg());
            }

            // Same three-attempt rule as the reward path: loadRetryTask raises the count, so
            // failures at 1 and 2 reschedule and the failure at 3 is final.
            if (nativeLoadCount >= 3) {
                if (listener != null&&nativeAd!=null) {
                    listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
                NSLog.e("ad","adrewardnative.onADError" , error == null ? new Exception("曝光错误") : new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            } else {
                // The removeCallbacks call at the top of this method keeps at most one retry
                // queued.
                handler.postDelayed(loadRetryTask, retryDelay);
            }
        }

        @Override
        public final void onNoAD(final AdError error) {
            if (isReport) {
                ReportUtil.reportRequestError(activity, 1, 4, fetchNativePosId(activity), error.getErrorMsg());
            }

            if (nativeLoadCount >= 3) {
                NSLog.e("ad","adrewardnative.onNoAD" , new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
                if (listener != null) {
                    listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            } else {
                handler.removeCallbacks(loadRetryTask);
                handler.postDelayed(loadRetryTask, retryDelay);
            }
        }

        /**
         * 视频素材加载完成
         */
        @Override
        public final void onADVideoLoaded(final NativeMediaADData adData) {
            NSLog.i("ad","视频素材加载完成");
            // Unlike the status broadcast below, this intent carries no "appstatus" extra, only
            // the action.
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            if (activity != null) {
                activity.sendBroadcast(intent);
            }
        }

        @Override
        public final void onADClicked(final NativeMediaADData adData) {
            NSLog.i("ad","广告点击");
            if (isReport) {
                ReportUtil.reportClick(activity, 1, 4, fetchNativePosId(activity));
            }
        }

        @Override
        public final void onADStatusChanged(final NativeMediaADData adData) {
            // The downloading status of an app ad is not logged. App ads always broadcast their
            // status under the extra "appstatus".
            if (!adData.isAPP() || adData.getAPPStatus() != NativeMediaADData.APP_DOWNLOADING) {
                NSLog.d("ad", TsUtil.getNativeADSts(adData));
            }
            if (adData.isAPP()) {
                Intent intent = new Intent();
                intent.putExtra("appstatus", adData.getAPPStatus());
                intent.setAction(broadcastAction);
                if (activity != null) {
                    activity.sendBroadcast(intent);
                }
            }
        }

        @Override
        public final void onADExposure(final NativeMediaADData adData) {
            NSLog.i( "ad","广告曝光");

        }
    }

    @Override
    public boolean showAd() {
        // Returns false without notifying the listener when the activity is gone.
        if (!TsUtil.isValidActivity(this.activity)) {
            NSLog.e("ad","adrewardnative.show" , new Exception("Activity is not running"));
            return false;
        }

        if (rewardVideoAd == null) {
            // Native path: the ad data and listener are wrapped and stored in ADShow under
            // broadcastAction, and only that key travels in the Intent.
            if (nativeAdData != null && rewardReady) {
                try {
                    RewardNativeWrap wrap = new RewardNativeWrap();
                    wrap.adData = nativeAdData;
                    wrap.listener = listener;

                    ADShow.getInstance().putRewardNative(broadcastAction, wrap);

                    Intent intent;
                    // adStyle 1 picks AdVideoActivity and any other slot value picks
                    // AdVideoLandscapeActivity; with -1 the activity's current orientation
                    // decides, and portrait gives AdVideoActivity.
                    if (adStyle == -1) {
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            intent = new Intent(activity, AdVideoActivity.class);
                        } else {
                            intent = new Intent(activity, AdVideoLandscapeActivity.class);
                        }
                    } else {
                        if (adStyle == 1) {
                            intent = new Intent(activity, AdVideoActivity.class);
                        } else {
                            intent = new Intent(activity, AdVideoLandscapeActivity.class);
                        }
                    }

                    intent.putExtra("key", broadcastAction);
                    activity.startActivity(intent);
                    if (isReport) {
                        ReportUtil.reportExposured(activity, 1, 4, fetchNativePosId(activity));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            // Plays only a loaded, unshown ad with more than 1000 ms left: with expiry 160,000,
            // showing is allowed while elapsedRealtime is below 159,000.
            if (rewardReady && !rewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
                rewardVideoAd.showAD();
                if (isReport) {
                    ReportUtil.reportExposured(activity, 1, 8, fetchRewardPosId(activity));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Reloads whichever ad kind is active and raises its attempt count first, so the listeners
     * check their limits against the new value.
     */
    private Runnable loadRetryTask = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                if (rewardVideoAd != null) {
                    rewardLoadCount++;

                    NSLog.i("ad","rewardLoadCount:" + rewardLoadCount);
                    if (isReport) {
                        ReportUtil.reportRequest(activity, 1, 8, fetchRewardPosId(activity));
                    }
                    rewardVideoAd.loadAD();

                } else if (nativeAd != null) {
                    nativeLoadCount++;

                    NSLog.i("ad","nativeLoadCount:" + nativeLoadCount);
                    if (isReport) {
                        ReportUtil.reportRequest(activity, 1, 4, fetchNativePosId(activity));
                    }
                    nativeAd.loadAD(3);
                } else {
                    NSLog.i("ad","no invalid posid");
                }
            } else {
                NSLog.i("ad","no invalid activiy");
            }
        }
    };
}
