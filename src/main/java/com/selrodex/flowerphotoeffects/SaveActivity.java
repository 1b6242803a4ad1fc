package com.selrodex.flowerphotoeffects;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selrodex.flowerphotoeffects.bitmap.BitmapLoader;
import com.selrodex.flowerphotoeffects.other.DisplayUtil;
import com.selrodex.flowerphotoeffects.other.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveActivity extends AppCompatActivity {
    private int mToolbarColor;
    private int mToolbarWidgetColor;
    private String mToolbarTitle;
    private String pathSaved;
    /**
     * Share targets, reordered in place by mergeAll; entries 0 to 2 back the three share slots.
     */
    private List<ResolveInfo> listResolve;

    /**
     * Scratch lists used only while reordering; both are emptied and discarded at the end of
     * mergeAll.
     */
    private List<String> matchedPackages;
    private List<ResolveInfo> orderedResolve;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        final Intent intent = getIntent();
        setupViews(intent);

        AdView adView = findViewById(R.id.adView);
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

        // The preview is a square one third of the screen width, e.g. 360 by 360 pixels on a
        // 1080-pixel-wide screen, below the toolbar with a 10 dp top margin.
        final int width = DisplayUtil.getDisplayWidthPixels(this);
        int topMargin = DisplayUtil.dip2px(this, 10);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        ImageView ivsharephoto = findViewById(R.id.ivsharephoto);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 3, width / 3);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, topMargin, 0, 0);
        ivsharephoto.setLayoutParams(layoutParams);

        // The intent data must be a file URI; its absolute path is reused for the preview and for
        // every share intent.
        pathSaved = new File(intent.getData().getPath()).getAbsolutePath();
        ivsharephoto.setImageBitmap(BitmapLoader.load(this, new int[]{720, 720}, pathSaved));

        TextView tvshare = findViewById(R.id.tvshare);
        Typeface faceAppname = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tvshare.setTypeface(faceAppname);

        PackageManager pm = getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        // The send intent attaches the saved file as EXTRA_STREAM so only activities accepting an
        // image stream are listed.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathSaved)));
        listResolve = pm.queryIntentActivities(sendIntent, 0);

        // Popular apps first, then the rest
        matchedPackages = new ArrayList<>();
        orderedResolve = new ArrayList<>();
        // Call order sets priority: targets matching the first fragment end up first, and each
        // fragment is matched anywhere inside the package name.
        addPackage("facebook.katana");
        addPackage("instagram.android");
        addPackage("facebook.orca");
        addPackage("snapchat.android");
        addPackage("whatsapp");
        addPackage("pinterest");
        addPackage("twitter.android");
        addPackage("naver.line.android");
        addPackage("viber.voip");
        addPackage("linkedin.android");
        addPackage("android.imoim");
        // Must run after every addPackage call so unmatched targets follow the prioritised ones.
        mergeAll();

        // Each slot is filled only if enough targets exist; with two targets, slots 1 and 2 are
        // filled and slot 3 keeps its layout contents with no click handler.
        if (listResolve.size() > 0) {
            ImageView ivshare1 = findViewById(R.id.ivshare1);
            TextView tvshare1 = findViewById(R.id.tvshare1);
            // The ResolveInfo is final so the click listener can capture it.
            final ResolveInfo info = listResolve.get(0);
            Drawable icon = info.loadIcon(pm);
            ivshare1.setImageDrawable(icon);
            tvshare1.setText(info.loadLabel(pm));
            tvshare1.setTypeface(typeface);
            ivshare1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movetoApp(info);
                }
            });
        }
        if (listResolve.size() > 1) {
            ImageView ivshare2 = findViewById(R.id.ivshare2);
            TextView tvshare2 = findViewById(R.id.tvshare2);
            final ResolveInfo info = listResolve.get(1);
            Drawable icon = info.loadIcon(pm);
            ivshare2.setImageDrawable(icon);
            tvshare2.setText(info.loadLabel(pm));
            tvshare2.setTypeface(typeface);
            ivshare2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movetoApp(info);
                }
            });
        }
        if (listResolve.size() > 2) {
            ImageView ivshare3 = findViewById(R.id.ivshare3);
            TextView tvshare3 = findViewById(R.id.tvshare3);
            final ResolveInfo info = listResolve.get(2);
            Drawable icon = info.loadIcon(pm);
            ivshare3.setImageDrawable(icon);
            tvshare3.setText(info.loadLabel(pm));
            tvshare3.setTypeface(typeface);
            ivshare3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movetoApp(info);
                }
            });
        }

        ImageView ivsharemore = findViewById(R.id.ivsharemore);
        TextView tvsharemore = findViewById(R.id.tvsharemore);
        tvsharemore.setTypeface(typeface);
        ivsharemore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh send intent and wraps it in a chooser titled Share; NEW_TASK is
                // added to the chooser intent.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathSaved)));
                Intent chooserIntent = Intent.createChooser(intent, "Share");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooserIntent);
            }
        });
    }

    private void movetoApp(ResolveInfo info) {
        final ActivityInfo activityInfo = info.activityInfo;
        // The component is built from the application's package and the activity's class name, so
        // the intent goes to that one activity without a chooser.
        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");
        i.setClassName(activityInfo.packageName,activityInfo.name);
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathSaved)));
        // setComponent replaces the target set by setClassName just above with the ComponentName
        // built here.
        i.setComponent(name);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation cross acts as back; the item still goes on to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("PrivateResource")
    private void setupViews(@NonNull Intent intent) {
        // The extras use uCrop key names; if absent, the colours fall back to uCrop's toolbar
        // colour resources.
        mToolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        mToolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        mToolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        // A missing or empty title extra falls back to the savephoto string.
        mToolbarTitle = !TextUtils.isEmpty(mToolbarTitle) ? mToolbarTitle : getResources().getString(R.string.savephoto);
        setupAppBar();
    }

    private void setupAppBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(mToolbarColor);
        toolbar.setTitleTextColor(mToolbarWidgetColor);
        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(mToolbarWidgetColor);
        toolbarTitle.setText(mToolbarTitle);
        Typeface faceAppname = Typeface.createFromAsset(getAssets(), Util.FONT_MAIN);
        toolbarTitle.setTypeface(faceAppname);

        // mutate keeps the colour filter from changing other uses of the same cross drawable.
        final Drawable stateButtonDrawable = ContextCompat.getDrawable(this,
                R.drawable.ucrop_ic_cross).mutate();
        stateButtonDrawable.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(stateButtonDrawable);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar's own title is hidden because the custom toolbar_title view shows it
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Appends matches to matchedPackages and orderedResolve in listResolve order. It must run
     * before mergeAll, which sets both lists to null.
     */
    private void addPackage(String packagePart) {
        // Each call scans the whole target list once, so the list must already hold the query
        // results.
        for (int i = 0 ; i < this.listResolve.size(); i++) {
            ResolveInfo ri = this.listResolve.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains(packagePart)) {
                this.matchedPackages.add(packageName);
                this.orderedResolve.add(ri);
            }
        }
    }


    /**
     * Appends every target whose package was not matched, keeping query order. Example: targets A,
     * B, C with only C matched yield C, A, B.
     */
    private void mergeAll() {
        for (int i = 0 ; i < this.listResolve.size(); i++) {
            ResolveInfo ri = this.listResolve.get(i);
            String packageName = ri.activityInfo.packageName;
            if (!this.matchedPackages.contains(packageName)) {
                this.orderedResolve.add(ri);
            }
        }

        // The merged order is copied back into the same list object, so listResolve keeps its
        // identity for the slot code that follows.
        this.listResolve.clear();
        this.listResolve.addAll(this.orderedResolve);
        this.matchedPackages.clear();
        this.orderedResolve.clear();
        this.matchedPackages = null;
        this.orderedResolve = null;
    }
}
