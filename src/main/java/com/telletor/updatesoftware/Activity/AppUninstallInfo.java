/*
 * Shows the details of one installed package, received as the PackageInfo extra "info", and lets
 * the user open or uninstall it. onCreate sets up the window, looks up the views, reads the extra
 * and only then calls setValues. setValues fills the views, stores packageName (which both click
 * listeners read) and attaches those listeners. Uninstall launches the system uninstall screen for
 * a result. On success, onActivityResult opens MainActivity and closes this screen; a cancel or
 * failure is only logged.
 */
package com.telletor.updatesoftware.Activity;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.updatesoftware.R;

public class AppUninstallInfo extends AppCompatActivity {
    PackageInfo packageInfo;
    TextView appNameView ;
    ImageView iconView ;
    TextView versionView ;
    TextView targetSdkView ;
    TextView uninstallView;
    TextView pathView ;
    TextView openView;
    String packageName;
    /**
     * The request code of the uninstall; onActivityResult handles only the result that carries it.
     */
    int requestCode = 1;
    Context context;
    RelativeLayout adContainer;


    @SuppressLint("NewApi")
    private void setValues() {
        // Runs after onCreate has found the views and read packageInfo; with no usable "info"
        // extra, packageInfo is null here.
        appNameView.setText(getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
        Drawable icon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        packageName = packageInfo.packageName;
        iconView.setImageDrawable(icon);
        versionView.setText("Version:"+packageInfo.versionName);
        // Shown as a bare number, for example a target SDK of 28 becomes the text "28".
        targetSdkView.setText(Integer.toString(packageInfo.applicationInfo.targetSdkVersion));
        pathView.setText(packageInfo.applicationInfo.sourceDir);
        openView.setOnClickListener(new OpenAppListener());
        uninstallView.setOnClickListener(new UninstallListener());
    }
    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results with any other request code are only passed to super.
        if(requestCode == this.requestCode){
            // EXTRA_RETURN_RESULT, set in UninstallListener, makes the system uninstaller report
            // its outcome here.
            if (resultCode == RESULT_OK) {
                Log.e("TAG", "onActivityResult: user accepted the (un)install");
                finish();
                // After a successful uninstall, this package's details are stale, so control moves
                // to MainActivity.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("TAG", "onActivityResult: user canceled the (un)install");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.e("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_uninstall_info);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        context = this;
        adContainer = findViewById(R.id.adView);
        // setStatusBarColor exists from Lollipop on, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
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
        uninstallView = findViewById(R.id.uninstall_tv);
        Bundle extras = null;
        packageInfo = null;
        // Catches a missing extras bundle or an extra of the wrong type; packageInfo then stays
        // null.
        try{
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
            try{
                // getLaunchIntentForPackage returns null for a package with no launcher entry;
                // startActivity then throws, and the empty catch turns the click into a no-op.
                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);
            }catch(Exception e){}
        }
    }
    class UninstallListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent uninstallApp = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            // The "package:" URI names the package to remove; it reads packageName, which
            // setValues sets.
            uninstallApp.setData(Uri.parse("package:" + packageName));
            uninstallApp.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            // Uses the requestCode field so that onActivityResult can match the reply.
            startActivityForResult(uninstallApp, requestCode);
        }
    }
}
