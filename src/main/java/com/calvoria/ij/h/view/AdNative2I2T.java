package com.calvoria.ij.h.view;

import android.content.Context;
import android.view.View;

/**
 * The reward page's image/video view: the page fills no title or text, so only the media area
 * shows (it moves the countdown and close button out to its own layout).
 */
public class AdNative2I2T extends AdNative2Image2Text {

    public AdNative2I2T(Context context) {
        super(context);
        // Hiding the head row also hides the close button and countdown inside it.
        headLayout.setVisibility(View.GONE);
    }
}
