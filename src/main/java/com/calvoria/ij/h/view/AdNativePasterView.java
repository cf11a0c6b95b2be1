package com.calvoria.ij.h.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.calvoria.ij.h.util.NSLog;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

/**
 * Base of the native ad views: a head row with title, text, countdown and the close button, and a
 * media area holding the video view (subclasses add their images to it).
 */
public class AdNativePasterView extends LinearLayout {
    public TextView buttonView;
    public TextView mTextCountDown;
    public MediaView mediaView;
    protected RelativeLayout headLayout;
    protected TextView titleView;
    protected TextView textView;
    protected FrameLayout mediaLayout;
    protected AQuery aq;
    /**
     * Uses the main looper, so countdown ticks touch the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uptime in ms at which the close button appears; uptime ignores wall-clock changes.
     */
    private long closeTime;
    /**
     * Set by setDelayShowClosed(-1): the close button waits for the end of the video.
     */
    private boolean closeOnComplete;

    public AdNativePasterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        aq = new AQuery(context);
        int pad = dip2px(10);

        headLayout = new RelativeLayout(context);
        headLayout.setPadding(pad, pad, pad, pad);
        addView(headLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //关闭按钮
        buttonView = new TextView(context);
        // The countdown, title and text are laid out LEFT_OF this id.
        buttonView.setId(View.generateViewId());
        buttonView.setText("×");
        buttonView.setTextColor(Color.GRAY);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        buttonView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams buttonP = new RelativeLayout.LayoutParams(dip2px(28), dip2px(28));
        buttonP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headLayout.addView(buttonView, buttonP);

        //倒计时; the reward page lays its volume control out against this id
        mTextCountDown = new TextView(context);
        mTextCountDown.setId(View.generateViewId());
        mTextCountDown.setTextColor(Color.WHITE);
        mTextCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Hidden until setDelayShowClosed starts a countdown.
        mTextCountDown.setVisibility(View.GONE);
        RelativeLayout.LayoutParams countP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countP.addRule(RelativeLayout.LEFT_OF, buttonView.getId());
        headLayout.addView(mTextCountDown, countP);

        //标题
        titleView = newLines(context, Color.BLACK, 16, 1);
        // The text's BELOW and ALIGN_LEFT rules refer to this id.
        titleView.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleP.addRule(RelativeLayout.LEFT_OF, buttonView.getId());
        headLayout.addView(titleView, titleP);

        //描述
        textView = newLines(context, Color.GRAY, 13, 2);
        RelativeLayout.LayoutParams textP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textP.addRule(RelativeLayout.BELOW, titleView.getId());
        textP.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        textP.addRule(RelativeLayout.LEFT_OF, buttonView.getId());
        headLayout.addView(textView, textP);

        //多媒体区域
        mediaLayout = new FrameLayout(context);
        addView(mediaLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mediaView = new MediaView(context);
        // Hidden until bindMediaView is asked to show it.
        mediaView.setVisibility(View.GONE);
        mediaLayout.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView newLines(Context context, int color, int sp, int maxLines) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Sizes the media area: the full screen height in landscape, 16:9 over the screen width
     * otherwise.
     */
    public void setMediaViewLayoutParams(int orientation) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Relies on the layout params set in the constructor.
        ViewGroup.LayoutParams params = mediaLayout.getLayoutParams();
        // Example: a 1080 px wide portrait screen gives 1080 * 9 / 16 = 607 px, since integer
        // division drops the half.
        params.height = orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.heightPixels : dm.widthPixels * 9 / 16;
        mediaLayout.setLayoutParams(params);
    }

    /**
     * Hides the close button and shows it after the given seconds, counting them down in
     * mTextCountDown; -1 keeps it hidden until the video completes.
     */
    public void setDelayShowClosed(int seconds) {
        // Cancels a running countdown first, so a second call does not leave two ticking.
        handler.removeCallbacks(countDownTask);
        buttonView.setVisibility(View.GONE);
        // seconds * 1000L multiplies in long, so large values do not overflow int.
        closeTime = SystemClock.uptimeMillis() + seconds * 1000L;
        // With -1 the countdown never starts and only onVideoComplete shows the button; 0 shows it
        // on the first tick.
        closeOnComplete = seconds < 0;
        // INVISIBLE rather than GONE, so views laid out against it keep their place.
        mTextCountDown.setVisibility(closeOnComplete ? View.INVISIBLE : View.VISIBLE);
        if (!closeOnComplete) {
            countDownTask.run();
        }
    }

    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // Timed from closeTime, so a late tick does not delay the close button.
            long left = closeTime - SystemClock.uptimeMillis();
            if (left > 0) {
                // Rounds up: 2500 ms left shows 3.
                long seconds = (left + 999) / 1000;
                mTextCountDown.setText(seconds + "秒");
                // The next tick comes when the number should drop: with 2500 ms left it is
                // closeTime - 2000, 500 ms from now.
                handler.postAtTime(this, closeTime - (seconds - 1) * 1000);
            } else {
                showClosed();
            }
        }
    };

    private void showClosed() {
        // INVISIBLE again, so the countdown keeps its place in the layout.
        mTextCountDown.setVisibility(View.INVISIBLE);
        buttonView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the ad's video to mediaView and reports its play events to the listener (may be null).
     *
     * @param autoPlay             starts playback at once
     * @param showMediaView        shows mediaView in place of the images of the media area
     * @param useDefaultController passed to the ad's bindView: the platform's own play controls
     */
    public void bindMediaView(NativeMediaADData ad, boolean autoPlay, boolean showMediaView, boolean useDefaultController, final ADNativeMediaPasterListener listener) {
        if (showMediaView) {
            // INVISIBLE keeps the images' size for the video to fill.
            for (int i = 0; i < mediaLayout.getChildCount(); i++) {
                mediaLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            mediaView.setVisibility(View.VISIBLE);
        }
        ad.bindView(mediaView, useDefaultController);
        // Each callback logs, then calls the listener only when it is not null.
        ad.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {
                NSLog.d("ad", "视频开始播放");
                if (listener != null) {
                    listener.onPlayStart();
                }
            }

            @Override
            public void onVideoPause() {
                NSLog.d("ad", "视频暂停");
                if (listener != null) {
                    listener.onPlayStop();
                }
            }

            @Override
            public void onVideoComplete() {
                NSLog.d("ad", "视频播放完成");
                if (listener != null) {
                    listener.onPlayComplete();
                }
                // Only setDelayShowClosed(-1) lets completion reveal the close button.
                if (closeOnComplete) {
                    showClosed();
                }
            }

            @Override
            public void onVideoError(AdError error) {
                NSLog.e("ad", "视频播放错误", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
                if (listener != null) {
                    listener.onPlayError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            }
        });
        if (autoPlay) {
            // Without autoPlay the video waits until the caller starts it.
            ad.play();
        }
    }

    /**
     * Loads the image at url into view with AQuery, file-cached.
     */
    protected void loadImage(ImageView view, String url) {
        // The flags ask AQuery for no memory cache and a file cache.
        aq.id(view).image(url, false, true);
    }

    protected int dip2px(float dpValue) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which truncates to 28
        // px.
        return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
    }
}
