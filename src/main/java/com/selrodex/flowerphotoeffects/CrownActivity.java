/*
 * Draws the crown over the top band: on a 200-wide photo, that is the square from x 50 to 150, y 0
 * to 50.
 */
package com.selrodex.flowerphotoeffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A crown along the top of the photo, half its width. */
public class CrownActivity extends EffectActivity {

    @Override
    protected void applyEffect(Canvas canvas, Bitmap photo) {
        int w = canvas.getWidth();
        drawArt(canvas, R.drawable.crown, w / 4, 0, w * 3 / 4, w / 4);
    }
}
