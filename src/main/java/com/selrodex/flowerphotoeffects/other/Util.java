/*
 * Holds app-wide constants plus two mutable static fields through which screens pass the chosen
 * effect and the pending picker.
 */
package com.selrodex.flowerphotoeffects.other;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    /** The effect chosen on the home screen: 1 bokeh, 2 crown, 3 filter, 4 frame. */
    public static int KIND_SELECT = 0;
    /** The picker asked for before the permission dialog: 1 gallery, 2 camera. */
    public static int KIND_REQUEST = 0;

    public static final boolean IS_DISPLAY_ADS = true;
    public static final boolean IS_DEBUG = true;

    public static final String FONT_MAIN = "fonts/Roboto-Light.ttf";
    public static final String DEV_ID = "Selrodex";
    public static final String CROPPED_IMAGE_NAME = "CroppedImage.jpg";

    /** This device's id as the ad service names test devices: MD5 of ANDROID_ID, upper-case hex. */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // String.valueOf turns a null id into the text null, so the hash is still computed;
            // the bytes use the default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            // Sign 1 keeps the number positive, and %032X pads it back to 32 upper-case digits
            // when the digest starts with zero bytes.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
