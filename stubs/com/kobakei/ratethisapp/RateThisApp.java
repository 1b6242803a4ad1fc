// Stand-in for the RateThisApp library, which no registry here serves: a small working replacement
// written from this app's calls. It counts launches and, once a threshold is met, asks for a rating.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static Config config = new Config(7, 10);

    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Records the first launch and counts this one; both are kept across runs. */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putLong("installDate", prefs.getLong("installDate", System.currentTimeMillis()))
                .putInt("launchTimes", prefs.getInt("launchTimes", 0) + 1).apply();
    }

    /** Asks for a rating once the app was launched or installed long enough, unless the user rated or declined. */
    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = prefs(context);
        long days = (System.currentTimeMillis() - prefs.getLong("installDate", System.currentTimeMillis())) / 86400000L;
        if (prefs.getBoolean("optOut", false)
                || (prefs.getInt("launchTimes", 0) < config.launchTimes && days < config.installDays)) {
            return false;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // Later: the thresholds count again from now.
                    prefs.edit().putLong("installDate", System.currentTimeMillis()).putInt("launchTimes", 0).apply();
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                }
                prefs.edit().putBoolean("optOut", true).apply();
            }
        };
        // The dialog texts are fixed English here; the library takes them from its own localised
        // string resources.
        new AlertDialog.Builder(context).setTitle("Rate this app")
                .setPositiveButton("Rate now", answer).setNeutralButton("Later", answer)
                .setNegativeButton("No, thanks", answer).show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ratethisapp", Context.MODE_PRIVATE);
    }
}
