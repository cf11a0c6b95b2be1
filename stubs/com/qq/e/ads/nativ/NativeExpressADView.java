// Stand-in for the ad platform's SDK: a ready-made ("express") native ad view.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    /** Lays out the plain ad content, once. */
    public void render() {
        if (getChildCount() == 0) {
            TextView text = new TextView(getContext());
            text.setText("广告");
            addView(text);
        }
    }
}
