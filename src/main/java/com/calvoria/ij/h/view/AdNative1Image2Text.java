/*
 * Adds a square icon at the left of the base view's head row and moves the title to its right. The
 * icon is filled later from a url through the base class's image loading.
 */
package com.calvoria.ij.h.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * List-row ad view: icon, title and text.
 */
public class AdNative1Image2Text extends AdNativePasterView {
    protected ImageView logoView;

    public AdNative1Image2Text(Context context) {
        super(context);
        logoView = new ImageView(context);
        // The generated id lets the title's RIGHT_OF rule refer to the icon.
        logoView.setId(View.generateViewId());
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 48 dp square, e.g. 144 px at density 3, followed by a 10 dp gap.
        int size = dip2px(48);
        RelativeLayout.LayoutParams logoP = new RelativeLayout.LayoutParams(size, size);
        logoP.rightMargin = dip2px(10);
        headLayout.addView(logoView, logoP);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, logoView.getId());
    }

    public void setLogoImage(String url) {
        loadImage(logoView, url);
    }
}
