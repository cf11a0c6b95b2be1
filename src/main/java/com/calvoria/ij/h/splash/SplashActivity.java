package com.calvoria.ij.h.splash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.util.NSLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Splash screen base: background colour, splash and logo drawables from the subclass (a null
 * drawable shows nothing), then the platform's splash ad configured as (type 1, "splash",
 * platform 1). gotoActivity(false) follows the ad's dismissal; gotoActivity(true) comes at once
 * when no splash id is configured, or when no ad is given.
 */
public abstract class SplashActivity extends Activity {
    /**
     * With platform 1, these select the splash entry in the settings file.
     */
    public static final int SPLASH_TYPE = 1;
    public static final String SPLASH_TARGET = "splash";

    /** Holds the splash ad while it shows. */
    protected FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getBackgroundColor());
        addImage(root, getSplashDrawable(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the splash image and before the logo, so the ad covers the image and the
        // logo stays on top.
        adContainer = new FrameLayout(this);
        root.addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showLogo()) {
            addImage(root, getLogoDrawable(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        setContentView(root);

        // The return below keeps an empty id from reaching SplashAD.
        String posId = ADShow.getInstance().getPOSID(this, SPLASH_TYPE, SPLASH_TARGET, 1);
        if (TextUtils.isEmpty(posId)) {
            NSLog.i("ad", "开屏广告ID空");
            gotoActivity(true);
            return;
        }
        String appId = ADShow.getInstance().getAppId(this, SPLASH_TYPE, SPLASH_TARGET, 1);
        // The ad fetches and shows itself in adContainer; the dismissal or no-ad callback ends the
        // splash.
        new SplashAD(this, appId, posId, new SplashListener()).fetchAndShowIn(adContainer);
    }

    private void addImage(FrameLayout root, Drawable drawable, FrameLayout.LayoutParams params) {
        if (drawable != null) {
            ImageView image = new ImageView(this);
            image.setImageDrawable(drawable);
            root.addView(image, params);
        }
    }

    protected abstract int getBackgroundColor();

    protected abstract Drawable getSplashDrawable();

    protected abstract boolean showLogo();

    protected abstract Drawable getLogoDrawable();

    /**
     * Called once the splash is over; noSplash is true when no splash ad was shown.
     */
    protected abstract void gotoActivity(boolean noSplash);

    class SplashListener implements SplashADListener {
        @Override
        public void onADPresent() {
            NSLog.d("ad", "开屏广告显示");
        }

        @Override
        public void onADDismissed() {
            // Comes after an ad was shown, so noSplash is false.
            gotoActivity(false);
        }

        @Override
        public void onNoAD(AdError error) {
            // Wrapping the code and message in an Exception puts them into the error log.
            NSLog.e("ad", "splash.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            gotoActivity(true);
        }
    }
}
