/*
 * Reads screen metrics: width in pixels, and dip converted to pixels rounded to nearest, so 10 dip
 * at density 1.5 gives 15.
 */
package com.selrodex.flowerphotoeffects.other;

import android.content.Context;

public class DisplayUtil {

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
