// Part of the EasyImage stand-in (see EasyImage).
package pl.aprilapps.easyphotopicker;

import java.io.File;

/** What EasyImage.handleActivityResult reports. */
public abstract class DefaultCallback {

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onCanceled(EasyImage.ImageSource source, int type);
}
