/*
 * Clips all of its drawing to a rounded rectangle with an 8 dp corner radius. The clip path is
 * rebuilt whenever the view's size changes.
 */
package com.calvoria.ij.h.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn, background included, inside rounded corners.
 */
public class RoundRelativeLayout extends RelativeLayout {
    private final Path clipPath = new Path();
    private final float radius;

    public RoundRelativeLayout(Context context) {
        super(context);
        // 8 dp in pixels, e.g. 24 px at density 3.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is reset first because addRoundRect appends to it.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        // Clipping before super.draw limits everything drawn after it. restoreToCount then removes
        // the clip so it does not carry over into the parent's later drawing.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
