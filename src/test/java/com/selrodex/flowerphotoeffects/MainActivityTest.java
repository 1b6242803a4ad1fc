/*
 * Drives MainActivity under Robolectric through what a user does on the home screen: the launch
 * with its ad and rating prompt, the effect tiles and their picker panel, and the storage
 * permission request with code 102. It also covers camera and gallery photos going through uCrop
 * into the chosen effect screen, and the more-apps link. Activity results are fed back by hand
 * with receiveResult. The app object, its package manager and the permissions it grants are shared
 * by every screen built within one test.
 */
package com.selrodex.flowerphotoeffects;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selrodex.flowerphotoeffects.other.Util;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android's media store, which Robolectric lacks; Android scans the camera's output with it. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity launch() {
        // setup takes the screen through create, start and resume, so each call counts as one
        // launch.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int panel(Activity activity) {
        // The panel with the gallery and camera buttons that a tile opens.
        return activity.findViewById(R.id.rlcamera).getVisibility();
    }

    @Test
    public void launchShowsTheHomeScreenWithAdAndRatePrompt() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TextView appname = main.findViewById(R.id.appname);
        assertEquals(main.getString(R.string.app_name), appname.getText().toString());
        // The title must use a loaded font rather than the default typeface.
        assertNotEquals(Typeface.DEFAULT, appname.getTypeface());
        AdRequest request = ((AdView) main.findViewById(R.id.adView)).getRequest();
        // The emulator id and this device's hashed id, in this order.
        assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, Util.getDeviceID(main)), request.testDevices);
        assertTrue(Util.getDeviceID(main).matches("[0-9A-F]{32}"));

        // Config(5, 3): the third launch asks for a rating.
        launch();
        // Null here also shows the first launch above asked nothing, since any earlier dialog
        // would be returned.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void tilesStoreTheirKindAndOpenThePanelThatCloseHides() {
        MainActivity main = launch();
        int[] tiles = {R.id.ivbokehart, R.id.ivcrown, R.id.ivfilter, R.id.ivframeart};
        for (int kind = 1; kind <= 4; kind++) {
            click(main, tiles[kind - 1]);
            // The tile's place in the array plus one is the kind stored; while the panel is open
            // the tile stops taking clicks, and the close button restores it.
            assertEquals(kind, Util.KIND_SELECT);
            assertEquals(View.VISIBLE, panel(main));
            assertFalse(main.findViewById(tiles[kind - 1]).isClickable());
            click(main, R.id.ivcolose);
            assertEquals(View.GONE, panel(main));
            assertTrue(main.findViewById(tiles[kind - 1]).isClickable());
        }
    }

    /** Chooses the tile, picks the photo in the gallery and returns the crop screen's intent. */
    private static Intent pick(MainActivity main, int tile, File photo) {
        click(main, tile);
        click(main, R.id.ivgallery);
        // Choosing a picker hides the panel and frees the tile at once, before any result arrives.
        assertEquals(View.GONE, panel(main));
        assertTrue(main.findViewById(tile).isClickable());
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The gallery's answer is a file URI; the screen's next start for a result is the crop
        // screen.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void permissionIsAskedAndAGrantResumesWithTheCamera() throws Exception {
        MainActivity main = launch();
        click(main, R.id.ivframeart);
        click(main, R.id.ivgallery);
        // Without the storage grant, the gallery button only asks for it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        // A refusal leaves the panel open and the tile locked, so the user can pick again.
        main.onRequestPermissionsResult(102, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals(View.VISIBLE, panel(main));
        assertFalse(main.findViewById(R.id.ivframeart).isClickable());

        // Android asks for the rationale first: it is shown, and its OK sends the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        click(main, R.id.ivcamera);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_write_storage_rationale),
                shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK button's handler runs through the main looper, so the looper must be idled before
        // the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        asked = shadowOf(main).getLastRequestedPermission();
        // Clears earlier starts so the next one read is the camera.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(app).grantPermissions(STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The grant resumes with the camera, the picker asked for last, and closes the panel.
        main.onRequestPermissionsResult(102, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(View.GONE, panel(main));

        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen creates the output file before the camera opens.
        File output = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        assertTrue(output.exists());
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture deletes the empty output file.
        assertFalse(output.exists());
        // A real 300x200 JPEG at the output path plays the captured photo; the OK result carries
        // no data, so the screen reads the file it named.
        assertTrue(EffectActivityTest.jpeg(300, 200).renameTo(output));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(output.getPath(), crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath());
    }

    /** Picks the photo for the tile in the gallery, crops it on uCrop's own screen and hands its result back. */
    private ActivityController<MainActivity> crop(int tile, File photo) {
        // With the grant in place, the gallery button opens the picker directly.
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Intent crop = pick(screen.get(), tile, photo);
        // uCrop's background decoding then runs inline, so the crop screen is ready after setup
        // and idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A photo uCrop cannot load finishes the crop screen with an error result; only a loaded
        // photo is cropped with the menu button.
        if (!cropScreen.isFinishing()) {
            shadowOf(cropScreen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The crop screen's result code and data go back to the home screen as its activity
        // result.
        shadowOf(screen.get()).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        return screen;
    }

    /** Crops a 300x200 photo for the tile; checks the effect screen that opens and the crop's size. */
    private void assertCrop(int tile, Class<?> effectScreen, int width, int height) throws Exception {
        // The effect screen is a plain start, read after the crop screen's result was handled.
        Intent effect = shadowOf(crop(tile, EffectActivityTest.jpeg(300, 200)).get()).getNextStartedActivity();
        assertEquals(effectScreen.getName(), effect.getComponent().getClassName());
        assertEquals(Util.CROPPED_IMAGE_NAME, effect.getData().getLastPathSegment());
        Bitmap cropped = BitmapFactory.decodeFile(effect.getData().getPath());
        assertEquals(width, cropped.getWidth());
        assertEquals(height, cropped.getHeight());
    }

    @Test
    public void galleryPhotoIsCroppedSquareButForTheCrownAndOpensTheChosenEffectOrLogsItsError() throws Exception {
        // A 300x200 photo crops to the 200x200 square of its shorter side; the crown keeps the
        // full 300x200.
        assertCrop(R.id.ivbokehart, BokehActivity.class, 200, 200);
        assertCrop(R.id.ivcrown, CrownActivity.class, 300, 200);

        // An empty file, which uCrop fails to decode.
        File notAPhoto = File.createTempFile("broken", ".jpg", app.getCacheDir());
        ActivityController<MainActivity> screen = crop(R.id.ivfilter, notAPhoto);
        // The failure is logged under the same tag EffectActivity uses when saving fails.
        assertFalse(ShadowLog.getLogsForTag("Photos to Collage").isEmpty());
        // No effect screen: the crop screen is still the last one started.
        assertEquals(UCropActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // Leaving the screen deletes the picker's folder with its copy of the photo.
        File folder = new File(screen.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "App images");
        assertTrue(folder.exists());
        // Destroying the controller runs onDestroy, which must remove the folder.
        screen.destroy();
        assertFalse(folder.exists());
    }

    @Test
    public void moreAppsOpensTheStoreOrElseTheWebPage() throws Exception {
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so only resolvable links can open.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=" + Util.DEV_ID));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + Util.DEV_ID));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        // At first only the web page resolves, so the click falls back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, handler);
        MainActivity main = launch();
        click(main, R.id.ivmore);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        // Once the store app resolves too, the same click prefers it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, handler);
        click(main, R.id.ivmore);
        assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
