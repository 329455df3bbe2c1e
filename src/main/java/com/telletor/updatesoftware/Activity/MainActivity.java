/*
 * Builds the package list once, in onCreate, from every installed package that
 * AppUpdate.isSystemPackage rejects, and hands it to ApkAdapter_Uninstall for display. A tap on a
 * row passes that row's PackageInfo to AppUninstallInfo. The update_apps control starts AppUpdate
 * with no extras.
 */
package com.telletor.updatesoftware.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telletor.updatesoftware.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. Lists the installed non-system packages to uninstall: tapping one opens
 * AppUninstallInfo. Its update control opens AppUpdate, the list of packages to update.
 */
public class MainActivity extends AppCompatActivity {
    List<PackageInfo> userPackages;
    ListView listView;
    PackageManager packageManager;
    ApkAdapter_Uninstall adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.update_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AppUpdate.class));
            }
        });
        packageManager = this.getPackageManager();
        userPackages = new ArrayList<PackageInfo>();
        // Passing 0 asks for no optional PackageInfo parts such as activities or permissions. An
        // empty result gives an empty list and adapter.
        for (PackageInfo pInfo : packageManager.getInstalledPackages(0)) {
            if (!AppUpdate.isSystemPackage(pInfo)) {
                userPackages.add(pInfo);
            }
        }
        listView = findViewById(R.id.applist);
        adapter = new ApkAdapter_Uninstall(this, userPackages, packageManager);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The cast relies on the adapter returning the PackageInfo at that position.
            // PackageInfo is Parcelable, which lets it travel in the Intent.
            PackageInfo selectedPackage = (PackageInfo) adapterView.getItemAtPosition(i);
            Intent intent = new Intent(MainActivity.this, AppUninstallInfo.class);
            // AppUninstallInfo reads the package back under the key "info".
            intent.putExtra("info", selectedPackage);
            startActivity(intent);
        }
    }
}
