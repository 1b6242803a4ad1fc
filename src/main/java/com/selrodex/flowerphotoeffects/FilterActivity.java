/*
 * Redraws the whole photo through a colour matrix that cuts saturation to 40 percent and then
 * warms it.
 */
package com.selrodex.flowerphotoeffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/** A warm, softened colour filter over the whole photo. */
public class FilterActivity extends EffectActivity {

    @Override
    protected void applyEffect(Canvas canvas, Bitmap photo) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.4f);
        ColorMatrix warm = new ColorMatrix();
        warm.setScale(1.2f, 1.0f, 0.8f, 1f);
        // postConcat applies the scale after desaturation: red times 1.2, blue times 0.8, alpha
        // unchanged.
        matrix.postConcat(warm);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(photo, 0, 0, paint);
    }
}
