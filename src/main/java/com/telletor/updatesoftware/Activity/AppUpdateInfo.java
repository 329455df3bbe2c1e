/*
 * Shows the details of one package passed by AppUpdate as the "info" extra, offers to open it, and
 * asks UpdateChecker whether the store lists a newer version. onCreate must find every view,
 * including updateButtonLayout, before setValues runs, because setValues starts the check and the
 * result callbacks write to those views. Each UpdateCheckerResult callback rewrites the update
 * button text. Only the two found-update callbacks enable the button and recolour its layout.
 * Tapping the enabled button opens the package's store page through MarketListener.
 */
package com.telletor.updatesoftware.Activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.updatesoftware.R;
import com.telletor.updatesoftware.updatechecker.UpdateChecker;
import com.telletor.updatesoftware.updatechecker.UpdateCheckerResult;

@SuppressLint("NewApi")
public class AppUpdateInfo extends AppCompatActivity implements UpdateCheckerResult {
    PackageInfo packageInfo;
    TextView appNameView;
    ImageView iconView;
    TextView versionView;
    TextView targetSdkView;
    TextView updateView;
    TextView pathView;
    TextView openView;
    String packageName;
    LinearLayout updateButtonLayout;
    Context context;

    @SuppressLint("NewApi")
    private void setValues() {
        appNameView.setText(getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
        Drawable icon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        packageName = packageInfo.packageName;
        iconView.setImageDrawable(icon);
        versionView.setText("Version:" + packageInfo.versionName);
        targetSdkView.setText(Integer.toString(packageInfo.applicationInfo.targetSdkVersion));
        pathView.setText(packageInfo.applicationInfo.sourceDir);
        openView.setOnClickListener(new OpenAppListener());
        updateView.setOnClickListener(new MarketListener());

        // Passes this activity both as the Context and as the receiver of the results; the
        // instance is not kept, and the static calls below drive the check.
        new UpdateChecker(this, this);

        // Set before start so that the setting applies to this check.
        UpdateChecker.setSuccessfulChecksRequired(2);
        // Passes the installed versionName, which the checker compares against the store's
        // version.
        UpdateChecker.start(packageInfo.versionName, packageInfo.packageName);
    }

    @Override
    public void foundUpdateAndDontShowIt(String currentVersion, String newVersion) {
        // Enables the button so that MarketListener can open the store page.
        updateView.setText("Click to Update available: " + newVersion);
        updateButtonLayout.setBackgroundResource(R.drawable.button_round1);
        updateView.setEnabled(true);

    }

    @Override
    public void foundUpdateAndShowIt(String currentVersion, String newVersion) {
        // Does the same as the do-not-show case: relabels the button, recolours it and enables it.
        updateView.setText("Click to Update available: " + newVersion);
        updateButtonLayout.setBackgroundResource(R.drawable.button_round1);
        updateView.setEnabled(true);
    }

    @Override
    public void returnAppUnpublished() {
        // Each non-update outcome disables the button so that a tap does nothing.
        updateView.setText("App unpublished");
        updateView.setEnabled(false);
    }

    @Override
    public void returnMultipleApksPublished() {
        updateView.setText("Error");
        updateView.setEnabled(false);
    }

    @Override
    public void returnNetworkError() {
        updateView.setText("Network Error");
        updateView.setEnabled(false);
    }

    @Override
    public void returnStoreError() {
        updateView.setText("Store Error");
        updateView.setEnabled(false);
    }

    @Override
    public void returnUpToDate(String currentVersion, String greatestAvailableVersion) {
        // Shows the installed version; greatestAvailableVersion is not displayed.
        updateView.setText("No Update: " + currentVersion);
        updateView.setEnabled(false);
    }

    /**
     * True only when an active network is connected or connecting; a null active network yields
     * false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView, because features cannot be requested after the content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.app_update_info);
        context = this;
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The status bar colour API starts at Lollipop, and it needs the system-bar-backgrounds
        // flag set and translucency cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }
        iconView = findViewById(R.id.icon_iv);
        appNameView = findViewById(R.id.appname_tv);
        versionView = findViewById(R.id.version_tv);
        targetSdkView = findViewById(R.id.targetsdk_tv);
        pathView = findViewById(R.id.path_tv);
        openView = findViewById(R.id.open_tv);
        updateView = findViewById(R.id.update_tv);
        // This is the layout whose background the found-update callbacks replace.
        updateButtonLayout = findViewById(R.id.button_update);
        Bundle extras = null;
        packageInfo = null;
        // A missing extras bundle or a wrong type is caught here, leaving packageInfo null for
        // setValues.
        try {
            extras = getIntent().getExtras();
            packageInfo = (PackageInfo) extras.get("info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setValues();
    }

    class OpenAppListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                // For a package without a launcher entry, the launch intent is null, startActivity
                // throws, and the catch makes the click do nothing.
                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);
            } catch (Exception e) {
            }
        }
    }

    class MarketListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                // The market scheme opens the store app; if no activity handles it,
                // ActivityNotFoundException moves control to the web store page below.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageInfo.packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageInfo.packageName)));
            }
        }
    }
}
