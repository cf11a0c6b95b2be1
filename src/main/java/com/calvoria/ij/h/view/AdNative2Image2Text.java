package com.calvoria.ij.h.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * List-row ad view: icon, title and text above a big image, which a video can replace.
 */
public class AdNative2Image2Text extends AdNative1Image2Text {
    public ImageView imageView;

    public AdNative2Image2Text(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after mediaView, so bindMediaView can set it INVISIBLE and the video takes its
        // size.
        mediaLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 填充多媒体视图图片
     */
    public void setMediaImage(String url) {
        loadImage(imageView, url);
    }

    /**
     * The list form: binds the video in place of the image, playing it at once only when
     * autoPlay; see the five-argument form.
     */
    public void bindMediaView(NativeMediaADData ad, boolean showMediaView, boolean useDefaultController, boolean autoPlay) {
        // The argument order differs from the four-argument form: autoPlay moves to second place,
        // and no listener is passed.
        bindMediaView(ad, autoPlay, showMediaView, useDefaultController, null);
    }
}
