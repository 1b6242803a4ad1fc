/*
 * Decodes an image file twice: first only its size, then the pixels at the chosen sample.
 */
package com.selrodex.flowerphotoeffects.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /** Decodes the picture, scaled down by powers of two while it stays at least size[0] x size[1]. */
    public static Bitmap load(Context context, int[] size, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A 1600x1600 file asked for 720: 800 still reaches 720 but 400 does not, so it decodes at
        // 800.
        while (options.outWidth / (sample * 2) >= size[0] && options.outHeight / (sample * 2) >= size[1]) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
