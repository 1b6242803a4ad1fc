/*
 * Home screen that takes the user from picking an effect, to picking a picture source, to
 * cropping, and then to the matching effect screen. Tapping an effect tile stores a number from 1
 * to 4 in the static Util.KIND_SELECT, shows the source panel rlcamera and disables the tiles.
 * Tapping gallery or camera stores 1 or 2 in Util.KIND_REQUEST, checks the storage write
 * permission and opens the EasyImage picker. The picked file goes to onPhotoReturned, which starts
 * a uCrop request shaped by KIND_SELECT. The crop result comes back through onActivityResult, and
 * handleCropResult reads the same KIND_SELECT to choose the next activity, so that field must not
 * change between tile tap and crop result.
 */
package com.selrodex.flowerphotoeffects;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kobakei.ratethisapp.RateThisApp;
import com.selrodex.flowerphotoeffects.other.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class MainActivity extends BaseActivity {
    private ImageView ivframeart;
    private ImageView ivbokehart;
    private ImageView ivfilter;
    private ImageView ivcrown;
    private ImageView ivmore;
    private RelativeLayout rlcamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // EasyImage must be configured before any openGallery or openCamera call; picked pictures
        // go into an app-specific external folder, and onDestroy undoes this setup.
        EasyImage.configuration(this)
                .setImagesFolderName("App images")
                .saveInAppExternalFilesDir()
                .setCopyExistingPicturesToPublicLocation(true);

        // The Config arguments are the RateThisApp install-days and launch-count criteria; onStart
        // records this launch, and the dialog appears only once both criteria are met.
        RateThisApp.init(new RateThisApp.Config(5, 3));
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);

        AdView adView = findViewById(R.id.adView);
        // Ads load only when IS_DISPLAY_ADS is set; in debug builds the emulator and this device
        // are registered as test devices so only test ads are served.
        if (Util.IS_DISPLAY_ADS) {
            if (Util.IS_DEBUG) {
                String deviceId = Util.getDeviceID(this);
                AdRequest adRequest = new AdRequest.Builder().
                        addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                        addTestDevice(deviceId).
                        build();
                adView.loadAd(adRequest);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        TextView tvappname = findViewById(R.id.appname);
        Typeface faceAppname = Typeface.createFromAsset(getAssets(), Util.FONT_MAIN);
        tvappname.setTypeface(faceAppname);

        rlcamera = findViewById(R.id.rlcamera);

        ivbokehart = findViewById(R.id.ivbokehart);
        ivbokehart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Value 1 later selects a square crop in basisConfig and BokehActivity in
                    // handleCropResult.
                    Util.KIND_SELECT = 1;
                    rlcamera.setVisibility(View.VISIBLE);
                    // While the source panel is open, the effect tiles and the more button beneath
                    // it stop taking clicks until close, gallery or camera restores them.
                    clickable(false);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ivcrown = findViewById(R.id.ivcrown);
        ivcrown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Value 2 keeps the source image's aspect ratio when cropping and later opens
                    // CrownActivity.
                    Util.KIND_SELECT = 2;
                    rlcamera.setVisibility(View.VISIBLE);
                    clickable(false);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ivfilter = findViewById(R.id.ivfilter);
        ivfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Value 3 selects a square crop and later opens FilterActivity.
                    Util.KIND_SELECT = 3;
                    rlcamera.setVisibility(View.VISIBLE);
                    clickable(false);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ivframeart = findViewById(R.id.ivframeart);
        ivframeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Value 4 selects a square crop and later opens FrameActivity.
                    Util.KIND_SELECT = 4;
                    rlcamera.setVisibility(View.VISIBLE);
                    clickable(false);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ImageView ivgallery = findViewById(R.id.ivgallery);
        ivgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The source is remembered so onRequestPermissionsResult can open the same
                    // picker once the permission dialog returns.
                    Util.KIND_REQUEST = 1;
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 102 is the one matched in onRequestPermissionsResult; the
                        // panel stays visible until permission is granted.
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    } else {
                        rlcamera.setVisibility(View.GONE);
                        clickable(true);
                        // The picked image comes back through onActivityResult and its EasyImage
                        // callback.
                        EasyImage.openGallery(MainActivity.this, 0);
                    }
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });
        ImageView ivcamera = findViewById(R.id.ivcamera);
        ivcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Value 2 makes onRequestPermissionsResult open the camera rather than the
                    // gallery.
                    Util.KIND_REQUEST = 2;
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    } else {
                        rlcamera.setVisibility(View.GONE);
                        clickable(true);
                        EasyImage.openCamera(MainActivity.this, 0);
                    }
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        // Closing the panel restores the tiles but leaves KIND_SELECT as the last tile set it.
        ImageView ivcolose = findViewById(R.id.ivcolose);
        ivcolose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    rlcamera.setVisibility(View.GONE);
                    clickable(true);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ivmore = findViewById(R.id.ivmore);
        ivmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app handles the market scheme, startActivity throws and the catch
                    // opens the same developer page as a web address.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://dev?id=" + Util.DEV_ID)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/dev?id=" + Util.DEV_ID)));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // Only one permission is requested, so the first result decides; on denial or an
                // empty result nothing opens and the source panel stays up.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    rlcamera.setVisibility(View.GONE);
                    clickable(true);
                    if (Util.KIND_REQUEST == 1) {
                        EasyImage.openGallery(MainActivity.this, 0);
                    } else if (Util.KIND_REQUEST == 2) {
                        EasyImage.openCamera(MainActivity.this, 0);
                    }
                }
                break;
            default:
                // Request codes other than 102 go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A successful crop result is matched by request code. Every other result is handed to
        // EasyImage.
        if (requestCode != UCrop.REQUEST_CROP || resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else {
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

                    @Override
                    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                        onPhotoReturned(imageFile);
                    }

                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    }

                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int type) {
                        // Remove the photo left behind by a cancelled camera capture
                        if (source == EasyImage.ImageSource.CAMERA) {
                            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(MainActivity.this);
                            if (photoFile != null) photoFile.delete();
                        }
                    }
                });
            }
        }
        // Checked for every request code, apart from the branch above; a crop that fails returns
        // UCrop.RESULT_ERROR, skips the branch above since it is not RESULT_OK, and is only logged
        // here.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void onPhotoReturned(File photoFile) {
        // The destination is a fixed name in the cache directory, so each crop overwrites the
        // previous one.
        Uri sourceUri = Uri.fromFile(photoFile);
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), Util.CROPPED_IMAGE_NAME));

        UCrop uCrop = UCrop.of(sourceUri, destinationUri);

        // Each config step returns the UCrop it built, so the results must be reassigned before
        // start is called.
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

        uCrop.start(MainActivity.this);
    }

    private UCrop basisConfig(@NonNull UCrop uCrop) {
        // Example: KIND_SELECT 2 keeps the source ratio; 1, 3 and 4 force 1:1; any other value
        // keeps uCrop's default ratio.
        if (Util.KIND_SELECT == 1) {
            uCrop = uCrop.withAspectRatio(1, 1);
        } else if (Util.KIND_SELECT == 2) {
            uCrop = uCrop.useSourceImageAspectRatio();
        } else if (Util.KIND_SELECT == 3) {
            uCrop = uCrop.withAspectRatio(1, 1);
        } else if (Util.KIND_SELECT == 4) {
            uCrop = uCrop.withAspectRatio(1, 1);
        }
        // Whatever the ratio, the cropped result is capped at 1440 pixels on each side.
        uCrop = uCrop.withMaxResultSize(1440, 1440);

        return uCrop;
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // Cropped output is written as JPEG.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        return uCrop.withOptions(options);
    }

    private void handleCropResult(@NonNull Intent result) {
        // A null output URI means no crop file was returned, and no effect screen is started.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Intent intent = null;
            if (Util.KIND_SELECT == 1) {
                intent = new Intent(this, BokehActivity.class);
            } else if (Util.KIND_SELECT == 2) {
                intent = new Intent(this, CrownActivity.class);
            } else if (Util.KIND_SELECT == 3) {
                intent = new Intent(this, FilterActivity.class);
            } else if (Util.KIND_SELECT == 4) {
                intent = new Intent(this, FrameActivity.class);
            }

            // The cropped file's URI is passed as the intent data for the effect screen.
            intent.setData(resultUri);
            startActivity(intent);
        }
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        // Failures are logged under the same tag the click handlers use.
        Log.i("Photos to Collage", cropError.getMessage());
    }

    /**
     * Only the five effect and more views are toggled; gallery, camera and close inside the panel
     * stay clickable.
     */
    private void clickable(boolean bool) {
        ivframeart.setClickable(bool);
        ivbokehart.setClickable(bool);
        ivfilter.setClickable(bool);
        ivcrown.setClickable(bool);
        ivmore.setClickable(bool);
    }

    @Override
    protected void onDestroy() {
        // Removes EasyImage's temporary and default-folder files and its configuration, reversing
        // the setup done in onCreate.
        EasyImage.clearPublicTemp(this);
        EasyImage.clearDefaultFolder(this);
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }
}
