/*
 * Base of the effect screens: onCreate decodes the image file named by the intent data, draws the
 * subclass's effect onto a mutable copy and shows it. The save button writes that copy out and
 * hands the file's URI to SaveActivity. The copy in result is the only state shared between
 * creation and saving, and subclasses only implement applyEffect, usually through drawArt.
 */
package com.selrodex.flowerphotoeffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selrodex.flowerphotoeffects.bitmap.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * What the four effect screens share: the cropped image (the intent data) is shown with the effect;
 * saving writes it as a JPEG into the pictures folder and opens SaveActivity with that file.
 */
public abstract class EffectActivity extends AppCompatActivity {
    private Bitmap result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        // The intent data must be a file URI; photos smaller than 1440 on either side decode at
        // full size.
        Bitmap photo = BitmapLoader.load(this, new int[]{1440, 1440}, getIntent().getData().getPath());
        // Canvas needs a mutable bitmap and a decoded one is not mutable, hence the copy; photo
        // stays untouched for effects that redraw it.
        result = photo.copy(Bitmap.Config.ARGB_8888, true);
        applyEffect(new Canvas(result), photo);
        ((ImageView) findViewById(R.id.ivphoto)).setImageBitmap(result);
        findViewById(R.id.btsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Draws the effect onto the canvas, which holds a copy of the photo. */
    protected abstract void applyEffect(Canvas canvas, Bitmap photo);

    /** Draws the art stretched into the rectangle from (left, top) to (right, bottom). */
    protected void drawArt(Canvas canvas, int drawableId, int left, int top, int right, int bottom) {
        Drawable art = ContextCompat.getDrawable(this, drawableId);
        art.setBounds(left, top, right, bottom);
        art.draw(canvas);
    }

    private void save() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        // If the folder cannot be made, the FileOutputStream below fails with an IOException and
        // nothing is started.
        folder.mkdirs();
        // A millisecond timestamp puts each save in a new file.
        File file = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            Log.i("Photos to Collage", e.getMessage());
            return;
        }
        startActivity(new Intent(this, SaveActivity.class).setData(Uri.fromFile(file)));
    }
}
