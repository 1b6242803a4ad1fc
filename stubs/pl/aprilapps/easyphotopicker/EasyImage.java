// Stand-in for the EasyImage picker library, which no registry here serves: a small working
// replacement, written from this app's calls, that hands back a picked or taken photo as a file.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    public enum ImageSource { GALLERY, CAMERA }

    private static final int REQ_GALLERY = 0x2E01;
    private static final int REQ_CAMERA = 0x2E02;

    private static String folderName = "EasyImage";
    private static boolean inAppDir;
    private static boolean copyPublic;
    private static int lastType;
    private static File cameraFile;

    public static class Configuration {
        public Configuration setImagesFolderName(String name) {
            folderName = name;
            return this;
        }

        public Configuration saveInAppExternalFilesDir() {
            inAppDir = true;
            return this;
        }

        public Configuration setCopyExistingPicturesToPublicLocation(boolean copy) {
            copyPublic = copy;
            return this;
        }
    }

    /**
     * The context is ignored and the settings live only in static fields until the process ends,
     * unlike EasyImage, which writes them to shared preferences so they outlast the process.
     */
    public static Configuration configuration(Context context) {
        return new Configuration();
    }

    public static void openGallery(Activity activity, int type) {
        lastType = type;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQ_GALLERY);
    }

    /** The camera writes its photo into a new file in the images folder. */
    public static void openCamera(Activity activity, int type) {
        lastType = type;
        cameraFile = newFile(imagesFolder(activity));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQ_CAMERA);
    }

    /** Turns a picker or camera result into a file. Results of other requests are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callbacks) {
        if (requestCode != REQ_GALLERY && requestCode != REQ_CAMERA) {
            return;
        }
        ImageSource source = requestCode == REQ_GALLERY ? ImageSource.GALLERY : ImageSource.CAMERA;
        if (resultCode != Activity.RESULT_OK || (source == ImageSource.GALLERY && (data == null || data.getData() == null))) {
            callbacks.onCanceled(source, lastType);
            return;
        }
        try {
            File file;
            if (source == ImageSource.CAMERA) {
                file = cameraFile;
                if (file == null || file.length() == 0) {
                    throw new IOException("The camera wrote no photo");
                }
                cameraFile = null;
            } else {
                // A picked picture is copied into a file of its own.
                file = newFile(copyPublic ? imagesFolder(activity) : tempFolder(activity));
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
            callbacks.onImagePicked(file, source, lastType);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, source, lastType);
        }
    }

    /** The file that the camera was last asked to fill and has not handed back, or null. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        // This stub gives back the remembered file even if the camera wrote nothing to it, and
        // loses it when the process ends; EasyImage reads the path from shared preferences and
        // returns the file only if it exists.
        return cameraFile;
    }

    public static void clearPublicTemp(Context context) {
        delete(tempFolder(context));
    }

    public static void clearDefaultFolder(Context context) {
        delete(imagesFolder(context));
    }

    public static void clearConfiguration(Context context) {
        folderName = "EasyImage";
        inAppDir = false;
        copyPublic = false;
    }

    private static File imagesFolder(Context context) {
        File root = inAppDir ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(root, folderName);
    }

    private static File tempFolder(Context context) {
        return new File(context.getCacheDir(), "EasyImage");
    }

    private static File newFile(File folder) {
        folder.mkdirs();
        return new File(folder, "img_" + System.nanoTime() + ".jpg");
    }

    private static void delete(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        folder.delete();
    }
}
