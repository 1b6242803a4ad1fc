/*
 * Checks SaveActivity, the screen reached after saving, on a fresh 1600x1600 JPEG: the preview and
 * its toolbar, the share shortcuts built from the installed image-share handlers, the system
 * chooser and the back button. open() registers the handlers with Robolectric's package manager
 * before building the screen, and those registrations stay for the rest of the test.
 */
package com.selrodex.flowerphotoeffects;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    /**
     * The picture of the latest open call, which shared intents must point at.
     */
    private File photo;

    /** Opens the screen on a new 1600x1600 picture, with these image-share handlers installed in this order. */
    private SaveActivity open(Intent intent, String... shareHandlers) throws Exception {
        for (String name : shareHandlers) {
            // Each handler's label and package are its name, and its activity is that name plus
            // .Share, which the sent intent's component reflects.
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = name;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.name = name + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = name;
            // Added to the app's package manager, the handler stays registered for later open
            // calls in the same test.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        }
        photo = EffectActivityTest.jpeg(1600, 1600);
        // setClass keeps any extras the caller put on the intent, such as the toolbar settings.
        intent.setClass(RuntimeEnvironment.getApplication(), SaveActivity.class).setData(Uri.fromFile(photo));
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    private static String label(SaveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The toolbar's background colour and its title's colour. */
    private static int[] colours(SaveActivity activity) {
        // The cast needs the toolbar background to be a plain colour drawable.
        return new int[]{((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor(),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getCurrentTextColor()};
    }

    @Test
    public void previewShowsThePictureUnderTheToolbarWithDefaultOrGivenTitleAndColours() throws Exception {
        SaveActivity activity = open(new Intent());
        ImageView preview = activity.findViewById(R.id.ivsharephoto);
        // The preview is a square a third of the screen wide.
        int side = activity.getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals(side, preview.getLayoutParams().width);
        assertEquals(side, preview.getLayoutParams().height);
        // Decoded at half size: the largest power-of-two step that stays at least 720 pixels.
        assertEquals(800, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        // The navigation icon is what the back test clicks as home.
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(activity.getString(R.string.savephoto), label(activity, R.id.toolbar_title));
        // Without extras, the screen uses uCrop's default toolbar and widget colours.
        assertArrayEquals(new int[]{ContextCompat.getColor(activity, com.yalantis.ucrop.R.color.ucrop_color_toolbar),
                ContextCompat.getColor(activity, com.yalantis.ucrop.R.color.ucrop_color_toolbar_widget)}, colours(activity));

        // Extras under uCrop's key names override the title and both colours.
        activity = open(new Intent().putExtra("com.yalantis.ucrop.ToolbarColor", 0xFF112233)
                .putExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", 0xFFEEDDCC)
                .putExtra("com.yalantis.ucrop.UcropToolbarTitleText", "Done"));
        assertEquals("Done", label(activity, R.id.toolbar_title));
        assertArrayEquals(new int[]{0xFF112233, 0xFFEEDDCC}, colours(activity));
    }

    @Test
    public void shortcutsPutPopularAppsFirstAndShareStraightToThem() throws Exception {
        SaveActivity activity = open(new Intent(), "org.example.mail");
        // With one handler only the first slot fills; the others stay empty and ignore clicks.
        assertEquals("org.example.mail", label(activity, R.id.tvshare1));
        assertEquals("", label(activity, R.id.tvshare2));
        assertFalse(activity.findViewById(R.id.ivshare2).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.ivshare3).hasOnClickListeners());

        activity = open(new Intent(), "com.example.notes", "com.whatsapp", "com.facebook.katana");
        // The two popular packages take the first slots regardless of install order; the mail
        // handler from the first open, still registered, comes third, and the fourth handler gets
        // no slot.
        assertEquals("com.facebook.katana", label(activity, R.id.tvshare1));
        assertEquals("com.whatsapp", label(activity, R.id.tvshare2));
        assertEquals("org.example.mail", label(activity, R.id.tvshare3));
        // A shortcut sends straight to its own handler's activity, skipping the chooser, with the
        // picture attached.
        activity.findViewById(R.id.ivshare2).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp/com.whatsapp.Share", sent.getComponent().flattenToString());
        assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreOpensTheSystemChooserWithThePicture() throws Exception {
        SaveActivity activity = open(new Intent());
        activity.findViewById(R.id.ivsharemore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the picture.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void navigationButtonGoesBack() throws Exception {
        SaveActivity activity = open(new Intent());
        // Home in the toolbar finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
