/*
 * Lists the installed packages that lack the system flag, and opens AppUpdateInfo for the one the
 * user taps. onCreate creates and starts loading an AdMob interstitial, queries all installed
 * packages, filters them, and hands the result to ApkAdapter. A tap sends the chosen PackageInfo
 * under the extra key "info" and then shows the interstitial if one has loaded. Closing an ad
 * immediately requests the next one, so a later tap can show a fresh ad.
 */
package com.telletor.updatesoftware.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telletor.updatesoftware.R;

import java.util.ArrayList;
import java.util.List;

public class AppUpdate extends AppCompatActivity {
    int selectedPosition;
    PackageInfo selectedPackage;
    List<PackageInfo> packages;
    List<PackageInfo> userPackages;
    ListView listView;
    PackageManager packageManager;
    ApkAdapter adapter;
    Context context;
    private InterstitialAd mInterstitialAdMob;

    /**
     * Masks the FLAG_SYSTEM bit; for example, flags holding that bit plus others give a nonzero
     * result, so the package counts as system and is left out of the list.
     */
    static boolean isSystemPackage(PackageInfo p) {
        return (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private InterstitialAd createAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        // The ad unit id is read from the string resource interstitial_full_screen.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // An interstitial is shown once, so a new load is requested as soon as the current
                // one closes.
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void showAdmobInterstitial() {
        // If the ad is not loaded yet, the tap still opens the detail screen, just without an ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update);
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        context = this;
        packageManager = this.getPackageManager();
        // Flag 0 asks for no extra package details beyond the basic fields the adapter reads.
        packages = packageManager.getInstalledPackages(0);
        userPackages = new ArrayList<PackageInfo>();
        for (PackageInfo pInfo : packages) {
            if (!isSystemPackage(pInfo)) {
                // userPackages is the list the adapter binds, so the list positions match this
                // filtered list.
                userPackages.add(pInfo);
            }
        }
        listView = findViewById(R.id.applist);
        adapter = new ApkAdapter(this, userPackages, packageManager);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedPosition = i;
            // getItemAtPosition goes through ApkAdapter.getItem and so returns the PackageInfo at
            // that position in userPackages.
            selectedPackage = (PackageInfo) adapterView.getItemAtPosition(i);
            Intent intent = new Intent(AppUpdate.this, AppUpdateInfo.class);
            // PackageInfo is Parcelable, which lets it travel as an extra; AppUpdateInfo reads it
            // back under the same key.
            intent.putExtra("info", selectedPackage);
            startActivity(intent);
            // Called after startActivity, so the ad appears over the newly opened detail screen.
            showAdmobInterstitial();
        }
    }
}
