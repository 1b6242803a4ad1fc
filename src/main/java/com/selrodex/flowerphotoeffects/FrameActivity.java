/*
 * Stretches the frame drawable over the full canvas, so its edges fall on the photo's edges.
 */
package com.selrodex.flowerphotoeffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A frame around the edge of the photo. */
public class FrameActivity extends EffectActivity {

    @Override
    protected void applyEffect(Canvas canvas, Bitmap photo) {
        drawArt(canvas, R.drawable.frame, 0, 0, canvas.getWidth(), canvas.getHeight());
    }
}
