/*
 * Fills the base view's media area with a horizontal row of three equal-width images. Each image
 * is loaded from a url through the base class's image loading.
 */
package com.calvoria.ij.h.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * List-row ad view: title and text above three images in a row.
 */
public class AdNative3Image extends AdNativePasterView {
    public LinearLayout imgLayout;
    /**
     * The length is fixed at three, and both the constructor loop and setImages are bounded by it.
     */
    private ImageView[] images = new ImageView[3];

    public AdNative3Image(Context context) {
        super(context);
        imgLayout = new LinearLayout(context);
        imgLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dip2px(2);
        for (int i = 0; i < images.length; i++) {
            images[i] = new ImageView(context);
            images[i].setAdjustViewBounds(true);
            images[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Width 0 with weight 1 splits the row equally. On a 1080 px row with 2 dp side
            // margins (6 px each at density 3), each image gets (1080 - 36) / 3 = 348 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, 0, margin, 0);
            imgLayout.addView(images[i], params);
        }
        mediaLayout.addView(imgLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the first three urls, one into each image.
     */
    public void setImages(List<String> urls) {
        // With fewer than three urls, the remaining images are left untouched and keep any earlier
        // picture. Extra urls are ignored.
        for (int i = 0; i < images.length && i < urls.size(); i++) {
            loadImage(images[i], urls.get(i));
        }
    }
}
