/*
 * Draws five bokeh images at fixed spots scaled to the photo.
 */
package com.selrodex.flowerphotoeffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Bokeh lights of several sizes across the photo. */
public class BokehActivity extends EffectActivity {

    @Override
    protected void applyEffect(Canvas canvas, Bitmap photo) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        for (int i = 1; i <= 5; i++) {
            // Radii are 1 to 3 twentieths of the shorter side; i=1 puts x at 4/6 of the width and
            // i=5 at 1/6, with each sixth used once.
            int r = Math.min(w, h) * (i % 3 + 1) / 20;
            int x = w * (i * 3 % 5 + 1) / 6;
            int y = h * i / 6;
            drawArt(canvas, R.drawable.bokeh, x - r, y - r, x + r, y + r);
        }
    }
}
