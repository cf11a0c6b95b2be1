package com.calvoria.ij.h.view;

import android.content.Context;
import android.view.View;

/**
 * The reward page's three-image view: the page fills no title or text, so only the media area
 * shows (it moves the countdown and close button out to its own layout).
 */
public class AdNative3I extends AdNative3Image {

    public AdNative3I(Context context) {
        super(context);
        // Hiding the head row also hides the close button and countdown inside it.
        headLayout.setVisibility(View.GONE);
    }
}
