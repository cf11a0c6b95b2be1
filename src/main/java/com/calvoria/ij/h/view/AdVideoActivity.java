/*
 * Shows a full-screen reward ad page for one native media ad, found in the ADShow registry under
 * the "key" intent extra and removed from it in onDestroy. onCreate takes the ad data and reward
 * listener from that entry and registers a receiver whose action is the same key. onStart builds
 * the ad view for the ad's pattern type, moves its countdown and close button onto the black root,
 * and adds a volume toggle and, for app ads, a bottom card. Video ads play at once if loaded;
 * otherwise they are preloaded and started by a broadcast without "appstatus", while broadcasts
 * carrying "appstatus" update the download button text. The reward listener hears of errors,
 * completion (onReward) and closing.
 */
package com.calvoria.ij.h.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.ResoureExchange;
import com.calvoria.ij.h.util.RewardNativeWrap;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.widget.RoundRelativeLayout;
import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * 广点通激励视频页面
 */

public class AdVideoActivity extends Activity {
    /**
     * Log tag used by destroyAd, onDestroy and onConfigurationChanged.
     */
    private final String tag = AdVideoActivity.class.getSimpleName();
    /**
     * Set in onCreate from the registry entry. If it is null, onStart finishes with an error.
     * destroyAd sets it back to null so later lifecycle calls skip it.
     */
    private NativeMediaADData nativeAd;
    /**
     * Listener from the same registry entry as the ad; every call on it is null-guarded because
     * the entry may be missing.
     */
    private ADRewardListener rewardListener;
    private RelativeLayout rootLayout;
    private AdNativePasterView pasterView = null;//广点通原生广告显示的视图
    private boolean volumeOn = true;//音量
    /**
     * Bottom card for app ads. It stays null for other ads or when building it throws, and a null
     * value keeps onPlayStart from scheduling it.
     */
    private RoundRelativeLayout clickLayout;
    /**
     * Registered in onCreate for an action equal to adKey and unregistered in onDestroy.
     */
    private BroadcastReceiver videoLoadedReceiver;
    /**
     * Set by onPlayComplete and cleared each time playVideo binds the video; onResume reads it so
     * a finished video is not resumed.
     */
    private boolean playComplete = false;//播放完成
    /**
     * The "key" extra, used both as the registry lookup key and as the broadcast action the
     * receiver listens for.
     */
    private String adKey;
    /**
     * Only created with the app card; the receiver writes the status text from "appstatus"
     * broadcasts into it when it exists.
     */
    private TextView downloadButton;
    private ImageView volumeIcon;
    private TextView volumeText;
    /**
     * Holder for the volume text and icon, placed at the top just left of the countdown.
     */
    private RelativeLayout volumeLayout;

    /**
     * The empty body means the back key cannot leave the page; the close button's ClosedClick is
     * the only path here that closes it.
     */
    @Override
    public void onBackPressed() {
        //  屏蔽返回键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature must happen before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.parseColor("#000000"));
        setContentView(rootLayout, layoutParams);

        adKey = getIntent().getStringExtra("key");

        // The cast below assumes the registry holds a RewardNativeWrap under this key. A null
        // entry leaves both fields null, and onStart then finishes the page.
        Object object = ADShow.getInstance().getRewardNative(adKey);
        if (object != null) {
            RewardNativeWrap wrap = (RewardNativeWrap) object;
            nativeAd = wrap.adData;
            rewardListener = wrap.listener;
        }

        // Registering here, before onStart can call preLoadVideo, means a load broadcast sent for
        // this key can reach playVideo.
        videoLoadedReceiver = new VideoLoadedBroadcast();
        IntentFilter filter = new IntentFilter();
        // Because the action is the ad key, only broadcasts sent with this ad's key reach this
        // receiver.
        filter.addAction(adKey);
        registerReceiver(videoLoadedReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no ad data the page finishes and reports error -1 to the listener, if there is one.
        if (nativeAd == null) {
            finish();
            if (rewardListener != null) {
                rewardListener.onError(new ADError(-1, "无视频数据"));
            }
            return;
        }
        // onStart runs again every time the page returns to the foreground; this null check builds
        // the views only once.
        if (pasterView == null) {
            // 广告类型：3 三小图，1 图文，2 视频
            if (nativeAd.getAdPatternType() == 3) {
                // Pattern 3 shows the image list in place of the media view, and its close button
                // gets ClosedClick.
                pasterView = new AdNative3I(this);
                ((AdNative3I) pasterView).setImages(nativeAd.getImgList());
                ((AdNative3I) pasterView).mediaView.setVisibility(View.GONE);
                ((AdNative3I) pasterView).imgLayout.setVisibility(View.VISIBLE);
                ((AdNative3I) pasterView).buttonView.setOnClickListener(new ClosedClick(pasterView, nativeAd));
            } else if (nativeAd.getAdPatternType() == 1 || nativeAd.getAdPatternType() == 2) {
                // Patterns 1 and 2 share the single-image view and start with the cover image
                // shown and the media view hidden; for pattern 2, playVideo later binds the video
                // to this view.
                pasterView = new AdNative2I2T(this);
                ((AdNative2I2T) pasterView).setMediaImage(nativeAd.getImgUrl());
                ((AdNative2I2T) pasterView).mediaView.setVisibility(View.GONE);
                ((AdNative2I2T) pasterView).imageView.setVisibility(View.VISIBLE);
                ((AdNative2I2T) pasterView).buttonView.setOnClickListener(new ClosedClick(pasterView, nativeAd));
            }
            // The pattern type matched neither branch, so no view exists. The page finishes,
            // onClose is reported and nothing more is built.
            if (pasterView == null) {
                finish();
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
                return;
            }

            // The ad view spans the full width and is centered vertically on the root.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rootLayout.addView(pasterView, layoutParams);
            //倒计时
            TextView mTextCountDown = pasterView.mTextCountDown;
            // A view can have only one parent, so the countdown is removed from the ad view before
            // being re-added at the root's top-right with 10dp margins; adding it first would
            // throw.
            ViewGroup countDownParent = (ViewGroup) mTextCountDown.getParent();
            countDownParent.removeView(mTextCountDown);

            RelativeLayout.LayoutParams countDownParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = dip2px(this, 10.0f);
            countDownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            countDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            countDownParams.setMargins(margin, margin, margin, margin);
            // A failure here is printed and the page carries on without the countdown at the root.
            try {
                rootLayout.addView(mTextCountDown, countDownParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //关闭 x
            TextView closeButton = pasterView.buttonView;
            // The close button is moved the same way to the top-left corner, as a 28dp square with
            // 10dp margins.
            ViewGroup parent = (ViewGroup) closeButton.getParent();
            parent.removeView(closeButton);

            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dip2px(this, 28.0f), dip2px(this, 28.0f));
            closeParams.topMargin = dip2px(this, 10.0f);
            closeParams.leftMargin = dip2px(this, 10.0f);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            try {
                rootLayout.addView(closeButton, closeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //音量按钮
            volumeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams volumeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            volumeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Placed left of the countdown by its id, so the volume control sits beside the
            // countdown at the top.
            volumeLayoutParams.addRule(RelativeLayout.LEFT_OF, mTextCountDown.getId());
            volumeLayoutParams.topMargin = dip2px(this, 5.0f);
            rootLayout.addView(volumeLayout, volumeLayoutParams);

            RelativeLayout.LayoutParams volumeTextParams = new RelativeLayout.LayoutParams(dip2px(this, 40.0f), dip2px(this, 30.0f));
            volumeTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            volumeText = new TextView(this);
            volumeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Each tap flips volumeOn and sends it to the ad. True selects the drawable named
            // gdt_ic_volume_off and false gdt_ic_volume_on. If the lookup throws, the icon is
            // hidden and the text shows 关 for true or 开 for false.
            volumeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null) {
                        volumeOn = !volumeOn;
                        nativeAd.setVolumeOn(volumeOn);
                        try {
                            volumeIcon.setBackgroundResource(getDrawableId(volumeOn ? "gdt_ic_volume_off" : "gdt_ic_volume_on"));
                            volumeIcon.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            volumeIcon.setVisibility(View.GONE);
                            volumeText.setText(volumeOn ? "关" : "开");
                        }
                    }
                }
            });
            // setBackground exists only from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                volumeText.setBackground(getRoundDrawable());
            } else {
                volumeText.setBackgroundDrawable(getRoundDrawable());
            }
            volumeLayout.addView(volumeText, volumeTextParams);

            // The icon is created right after the listener is set and before any tap can be
            // handled, so the listener finds volumeIcon non-null.
            volumeIcon = new ImageView(this);
            try {
                // The starting icon and fallback text are the ones the listener uses when volumeOn
                // is true, which matches the field's initial value.
                volumeIcon.setBackgroundResource(getDrawableId("gdt_ic_volume_off"));
            } catch (Exception e) {
                e.printStackTrace();
                volumeIcon.setVisibility(View.GONE);
                volumeText.setText("关");
            }
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dip2px(this, 23.0f), dip2px(this, 20.0f));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            volumeLayout.addView(volumeIcon, iconParams);

            // App ads get the bottom card as their click target; other ads make the whole ad view
            // forward clicks to the SDK.
            if (nativeAd.isAPP()) {//APP 推广
                // Any exception while building the card, including a failed id lookup, is printed
                // and clickLayout is set back to null, so no card is shown later.
                try {
                    //APP推广点击层
                    clickLayout = new RoundRelativeLayout(this);
                    clickLayout.setBackgroundColor(Color.parseColor("#ccffffff"));
                    ImageView img = new ImageView(this);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Ids are looked up by name so that the sibling views can refer to each other
                    // in the RelativeLayout rules below.
                    img.setId(getResourceId("n1_t2_img"));
                    int cardMargin = dip2px(this, 15);
                    int iconSize = dip2px(this, 64);

                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                    imgParams.setMargins(cardMargin, cardMargin, dip2px(this, 10), cardMargin);
                    imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    clickLayout.addView(img, imgParams);

                    //下载按钮
                    downloadButton = new TextView(this);
                    downloadButton.setId(getResourceId("n1_t2_btn"));
                    downloadButton.setTextColor(Color.WHITE);
                    downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    downloadButton.setText("下载");
                    downloadButton.setGravity(Gravity.CENTER);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        downloadButton.setBackground(createDownloadBackground());
                    } else {
                        downloadButton.setBackgroundDrawable(createDownloadBackground());
                    }
                    RelativeLayout.LayoutParams btnP = new RelativeLayout.LayoutParams(dip2px(this, 70), dip2px(this, 30));
                    btnP.setMargins(0, 0, dip2px(this, 10), 0);
                    btnP.addRule(RelativeLayout.CENTER_VERTICAL);
                    btnP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    clickLayout.addView(downloadButton, btnP);

                    //标题
                    TextView n1_t2_title = new TextView(this);
                    n1_t2_title.setText(nativeAd.getTitle());
                    n1_t2_title.setId(getResourceId("n1_t2_title"));
                    n1_t2_title.setTextColor(Color.BLACK);
                    n1_t2_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    n1_t2_title.setMaxLines(1);
                    n1_t2_title.setEllipsize(TextUtils.TruncateAt.END);
                    RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleP.addRule(RelativeLayout.ALIGN_TOP, getResourceId("n1_t2_img"));
                    titleP.addRule(RelativeLayout.RIGHT_OF, getResourceId("n1_t2_img"));
                    titleP.addRule(RelativeLayout.LEFT_OF, getResourceId("n1_t2_btn"));
                    titleP.setMargins(0, 0, 0, 0);
                    clickLayout.addView(n1_t2_title, titleP);

                    //描述
                    TextView desc = new TextView(this);
                    desc.setText(nativeAd.getDesc());
                    desc.setId(getResourceId("n1_t2_desc"));
                    desc.setTextColor(Color.BLACK);
                    desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    desc.setMaxLines(2);
                    desc.setEllipsize(TextUtils.TruncateAt.END);
                    RelativeLayout.LayoutParams descP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    descP.addRule(RelativeLayout.ALIGN_LEFT, getResourceId("n1_t2_title"));
                    descP.addRule(RelativeLayout.ALIGN_BOTTOM, getResourceId("n1_t2_img"));
                    descP.addRule(RelativeLayout.LEFT_OF, getResourceId("n1_t2_btn"));
                    descP.setMargins(0, 0, 0, dip2px(this, 2));
                    clickLayout.addView(desc, descP);

                    // The card width comes from the screen: heightPixels in landscape and
                    // widthPixels in portrait; any other orientation value keeps the default of
                    // 340 px.
                    DisplayMetrics dm = new DisplayMetrics();
                    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int orientation = getResources().getConfiguration().orientation;
                    int width = 340;//横竖屏处理
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横向
                        width = dm.heightPixels;
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖向
                        width = dm.widthPixels;
                    }

                    // Example at density 3 on a 1080x1920 screen: cardMargin=45 and iconSize=192. The
                    // card is 1080-90=990 px wide and 90+192=282 px tall in either orientation.
                    RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(width - 2 * cardMargin, cardMargin * 2 + iconSize);
                    // Anchored bottom-right with right and bottom margins of cardMargin; the width
                    // already subtracts two margins.
                    cardParams.setMargins(0, 0, cardMargin, cardMargin);
                    cardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rootLayout.addView(clickLayout, cardParams);
                    // Starts invisible; only onPlayStart in playVideo makes it visible, 3 seconds
                    // after playback begins.
                    clickLayout.setVisibility(View.INVISIBLE);
                    clickLayout.setClickable(true);
                    clickLayout.setOnClickListener(new AdClick(nativeAd));

                    // Loads the icon URL into the card image. The card is already in rootLayout,
                    // so the id lookup can find it; the false and true flags turn AQuery's memory
                    // cache off and its file cache on. A failure is only printed.
                    AQuery aq = new AQuery(this);
                    try {
                        AQuery aQuery = aq.id(getResourceId("n1_t2_img"));
                        aQuery.image(nativeAd.getIconUrl(), false, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    clickLayout = null;
                }
            } else {
                pasterView.setOnClickListener(new AdClick(nativeAd));
            }
            // Lets the ad view size its media area for the current orientation.
            pasterView.setMediaViewLayoutParams(getResources().getConfiguration().orientation);

            // Exposure is reported once the views are attached; because of the pasterView check it
            // runs only on the first build.
            nativeAd.onExposured(pasterView);

            // Non-video ads use a close delay of 5 and hide the volume control. Video ads pass -1
            // and either play now or wait for the load broadcast.
            if (nativeAd.getAdPatternType() != 2) {
                //非视频广告5秒后显示关闭按钮
                pasterView.setDelayShowClosed(5);
                volumeText.setVisibility(View.INVISIBLE);
                volumeIcon.setVisibility(View.INVISIBLE);
            } else {
                pasterView.setDelayShowClosed(-1);
                //视频未加载时先预加载，加载完成后由广播触发播放
                if (nativeAd.isVideoLoaded()) {
                    playVideo();
                } else {
                    nativeAd.preLoadVideo();
                }
            }
        }
    }

    /**
     * Resolves a view id by resource name through ResoureExchange; a missing name surfaces as a
     * thrown exception to the caller.
     */
    private int getResourceId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(this).getIdId(name);
    }

    //APP推广点击层
    private void initClickLayout() throws IllegalAccessException, NoSuchFieldException {
        RoundRelativeLayout layout = new RoundRelativeLayout(this);
        layout.setBackgroundColor(Color.parseColor("#ccffffff"));
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setId(getResourceId("n1_t2_img"));
        int cardMargin = dip2px(this, 15);
        int iconSize = dip2px(this, 64);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        imgParams.setMargins(cardMargin, cardMargin, dip2px(this, 10), cardMargin);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.addView(img, imgParams);

        //下载按钮
        downloadButton = new TextView(this);
        downloadButton.setId(getResourceId("n1_t2_btn"));
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        downloadButton.setText("下载");
        downloadButton.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            downloadButton.setBackground(createDownloadBackground());
        } else {
            downloadButton.setBackgroundDrawable(createDownloadBackground());
        }
        RelativeLayout.LayoutParams btnP = new RelativeLayout.LayoutParams(dip2px(this, 70), dip2px(this, 30));
        btnP.setMargins(0, 0, dip2px(this, 10), 0);
        btnP.addRule(RelativeLayout.CENTER_VERTICAL);
        btnP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(downloadButton, btnP);

        //标题
        TextView title = new TextView(this);
        title.setText(nativeAd.getTitle());
        title.setId(getResourceId("n1_t2_title"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleP.addRule(RelativeLayout.ALIGN_TOP, getResourceId("n1_t2_img"));
        titleP.addRule(RelativeLayout.RIGHT_OF, getResourceId("n1_t2_img"));
        titleP.addRule(RelativeLayout.LEFT_OF, getResourceId("n1_t2_btn"));
        titleP.setMargins(0, 0, 0, 0);
        layout.addView(title, titleP);

        //描述
        TextView desc = new TextView(this);
        desc.setText(nativeAd.getDesc());
        desc.setId(getResourceId("n1_t2_desc"));
        desc.setTextColor(Color.BLACK);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        desc.setMaxLines(2);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descP.addRule(RelativeLayout.ALIGN_LEFT, getResourceId("n1_t2_title"));
        descP.addRule(RelativeLayout.ALIGN_BOTTOM, getResourceId("n1_t2_img"));
        descP.addRule(RelativeLayout.LEFT_OF, getResourceId("n1_t2_btn"));
        descP.setMargins(0, 0, 0, dip2px(this, 2));
        layout.addView(desc, descP);

        clickLayout = layout;
        int width = 340;//横竖屏处理
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横向
            width = dm.heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖向
            width = dm.widthPixels;
        }

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(width - 2 * cardMargin, cardMargin * 2 + iconSize);
        cardParams.setMargins(0, 0, cardMargin, cardMargin);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(clickLayout, cardParams);
        clickLayout.setVisibility(View.INVISIBLE);
        clickLayout.setClickable(true);
        clickLayout.setOnClickListener(new AdClick(nativeAd));

        AQuery aq = new AQuery(this);
        try {
            AQuery aQuery = aq.find(getResourceId("n1_t2_img"));
            aQuery.image(nativeAd.getIconUrl(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without an ad view this reports "播放视频失败" and finishes. Otherwise it shows the volume text,
     * resets playComplete and binds the ad to the ad view with callbacks that report back to the
     * reward listener.
     */
    private void playVideo() {
        if (pasterView == null) {
            if (rewardListener != null) {
                rewardListener.onError(new ADError(-1, "播放视频失败"));
            }
            finish();
            return;
        }
        volumeText.setVisibility(View.VISIBLE);
        playComplete = false;
        pasterView.bindMediaView(nativeAd, true, true, false, new ADNativeMediaPasterListener() {
            @Override
            public void onClose() {

            }

            @Override
            public void onError(ADError aDError) {
                // Bind errors and playback errors are both passed straight to the reward listener.
                if (rewardListener != null) {
                    rewardListener.onError(aDError);
                }
            }

            @Override
            public void onPlayComplete() {
                // The reward is reported before playComplete is set, and onResume then skips
                // resume for the finished video.
                if (rewardListener != null) {
                    rewardListener.onReward();
                }
                playComplete = true;
            }

            @Override
            public void onPlayError(ADError aDError) {
                if (rewardListener != null) {
                    rewardListener.onError(aDError);
                }
            }

            @Override
            public void onPlayStart() {
                // The visibility check avoids scheduling a second reveal. The runnable checks for
                // null again because the card could be cleared before the 3000 ms delay ends, and
                // the Handler posts to the looper of the thread where the callback runs.
                if (clickLayout != null && clickLayout.getVisibility() != View.VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickLayout != null) {
                                clickLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public void onPlayStop() {

            }

            @Override
            public void onSuccess() {
            }
        });
    }

    @Override
    protected void onResume() {
        // Playback resumes on every return to the foreground unless the video already finished.
        if (nativeAd != null) {
            if (!playComplete) {//播放完成时不再继续播放视频
                nativeAd.resume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the page leaves the foreground; onResume restarts it.
        if (nativeAd != null) {
            nativeAd.stop();
        }
        super.onPause();
    }

    /**
     * Destroys the ad once, logging rather than throwing on failure. Setting nativeAd to null
     * makes onResume, onPause and onDestroy skip it, and then the page finishes.
     */
    private synchronized void destroyAd() {
        if (nativeAd != null) {
            try {
                nativeAd.destroy();
            } catch (Exception e) {
                NSLog.e(tag, "destroy", e);
            }
            nativeAd = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(tag, "onDestroy");
        // The registry entry is removed on every destroy, so the key no longer finds this ad
        // afterwards.
        ADShow.getInstance().removeRewardNative(adKey);
        // Runs only if destroyAd has not already destroyed and cleared the ad.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (videoLoadedReceiver != null) {
            unregisterReceiver(videoLoadedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity handles the change itself; the change is
        // passed to the SDK before the base handling.
        Log.d(tag, "onConfigurationChanged");
        if (nativeAd != null) {
            nativeAd.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A broadcast with "appstatus" carries a status int (default 0), turned into button text by
     * TsUtil. Any other broadcast on this key, including a null intent, starts playVideo.
     */
    class VideoLoadedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("appstatus")) {
                int status = intent.getIntExtra("appstatus", 0);
                if (downloadButton != null) {
                    downloadButton.setText(TsUtil.getNativeADSts(status));
                }
            } else {
                playVideo();
            }
        }
    }

    /**
     * Forwards a click, together with the clicked view, to the ad's onClicked; a null ad makes the
     * click do nothing.
     */
    class AdClick implements View.OnClickListener {
        private NativeMediaADData adData;

        private AdClick(NativeMediaADData adData) {
            this.adData = adData;
        }

        @Override
        public void onClick(View view) {
            if (adData != null) {
                adData.onClicked(view);
            }
        }
    }

    /**
     * Closing tells the listener onClose first and then calls destroyAd, which destroys the ad and
     * finishes the page.
     */
    class ClosedClick implements View.OnClickListener {
        private ViewGroup container;
        private NativeMediaADData adData;

        private ClosedClick(ViewGroup container, NativeMediaADData adData) {
            this.container = container;
            this.adData = adData;
        }

        @Override
        public void onClick(View view) {
            if (rewardListener != null) {
                rewardListener.onClose();
            }
            destroyAd();
        }
    }

    /**
     * Converts dp to pixels and rounds half up: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0,
     * which becomes 28 px.
     */
    protected static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Solid rounded rectangle for the 30dp-tall download button; a 15dp radius is half its height,
     * so the ends are fully rounded.
     */
    private GradientDrawable createDownloadBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#ff097fff"));
        gradientDrawable.setCornerRadius(dip2px(this, 15));
        return gradientDrawable;
    }

    /**
     * Resolves a drawable id by name; callers catch the exception thrown for a missing name and
     * fall back to text.
     */
    protected int getDrawableId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(this).getDrawableId(name);
    }

    /**
     * Rounded translucent background for the 40x30dp volume text; the 45dp radius is more than
     * half the height.
     */
    protected GradientDrawable getRoundDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#80000000"));
        gradientDrawable.setCornerRadius(dip2px(this, 45));
        return gradientDrawable;
    }

}
