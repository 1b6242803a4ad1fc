/*
 * Gives every screen one way to ask for a single runtime permission, showing the rationale dialog
 * first when Android says the user refused before; the answer arrives later in
 * onRequestPermissionsResult under the given request code.
 */
package com.selrodex.flowerphotoeffects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/** Base of the screens that ask for permissions; the answer reaches onRequestPermissionsResult. */
public class BaseActivity extends AppCompatActivity {

    /** Asks for the permission, after showing the rationale when Android says one is due. */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Backing out of the dialog instead of pressing OK sends no request,
                            // so no result comes back.
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
