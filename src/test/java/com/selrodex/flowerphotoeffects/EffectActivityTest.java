/*
 * Runs each effect screen under Robolectric on a one-colour photo, presses save and decodes the
 * file handed to SaveActivity. It then counts the pixels the effect moved away from that colour,
 * and each test bounds the count by the area its effect should cover.
 */
package com.selrodex.flowerphotoeffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {
    private static final int COLOR = Color.rgb(60, 120, 200);

    /** A JPEG photo of one colour, as a camera or the gallery would hand it over. */
    static File jpeg(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOR);
        // Each call gets a new name in the app's cache directory.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /** Opens the screen on a 200x200 photo, saves, and returns how many saved pixels the effect changed. */
    private static int changedPixels(Class<? extends EffectActivity> screen) throws Exception {
        // At 200 pixels the photo stays under the 1440 target, so it decodes and saves unscaled
        // and the loops below cover it exactly.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(jpeg(200, 200)));
        EffectActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Saving runs on the click, so the started SaveActivity intent is ready right after.
        activity.findViewById(R.id.btsave).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file", started.getData().getScheme());
        Bitmap saved = BitmapFactory.decodeFile(started.getData().getPath());
        int changed = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int p = saved.getPixel(x, y);
                // A pixel counts when red or blue moves by more than 40, a margin for JPEG noise;
                // green is not checked.
                if (Math.abs(Color.red(p) - Color.red(COLOR)) > 40 || Math.abs(Color.blue(p) - Color.blue(COLOR)) > 40) {
                    changed++;
                }
            }
        }
        return changed;
    }

    @Test
    public void filterChangesTheWholePhoto() throws Exception {
        // The filter turns red 60 into about 110 and blue 200 into about 118, well past the margin
        // on every pixel.
        assertEquals(200 * 200, changedPixels(FilterActivity.class));
    }

    @Test
    public void bokehLightsPartOfThePhoto() throws Exception {
        int changed = changedPixels(BokehActivity.class);
        assertTrue(changed > 0 && changed < 200 * 200);
    }

    @Test
    public void crownCoversPartOfTheTop() throws Exception {
        int changed = changedPixels(CrownActivity.class);
        // The crown fits within x 50 to 150 of the top 50 rows, so it changes at most half of this
        // 10,000-pixel band.
        assertTrue(changed > 0 && changed < 200 * 50);
    }

    @Test
    public void frameCoversTheEdge() throws Exception {
        // A ring about 19 pixels wide: some 13,700 pixels.
        int changed = changedPixels(FrameActivity.class);
        assertTrue(changed > 12000 && changed < 15000);
    }
}
