/*
 * Drives the three activities under Robolectric against a package manager filled by install. The
 * launcher must hide system packages and open AppUninstallInfo with the tapped package.
 * AppUninstallInfo must show the package and return to the launcher only after a successful
 * uninstall. The update list must format its rows and open AppUpdateInfo. Nothing really starts:
 * each started Intent is popped with getNextStartedActivity, then asserted on or handed to the
 * next activity by hand.
 */
package com.telletor.updatesoftware.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.updatesoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {
    /**
     * Registers a package with the shadow package manager and returns it, so a test can change its
     * fields or pass it as the "info" extra. The flags decide whether it counts as a system
     * package: FLAG_SYSTEM or 0. UpdateCheckTest calls this too.
     */
    static PackageInfo install(String packageName, String versionName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        // The fixed times are read back by the update row's Installed and Last Modified texts.
        info.firstInstallTime = 1593561600000L; // 2020-07-01
        info.lastUpdateTime = 1719792000000L; // 2024-07-01
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label that both screens are expected to show, as "Label of "
        // followed by the package.
        info.applicationInfo.nonLocalizedLabel = "Label of " + packageName;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The position of the row that shows the package, or -1. */
    private static int rowOf(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView and matched by its package_tv text,
            // so the match goes by what is displayed; both list screens need a package_tv in their
            // rows.
            if (text(list.getAdapter().getView(i, null, list), R.id.package_tv).equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    private static PackageInfo tapRow(Activity activity, String packageName, Class<?> opened) {
        ListView list = activity.findViewById(R.id.applist);
        // A null view and id 0 are enough here, since MainActivity's listener reads only the
        // position.
        list.performItemClick(null, rowOf(list, packageName), 0);
        // getNextStartedActivity removes the Intent it returns, so each call yields the next
        // started activity, or null when there is none.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("info");
    }

    @Test
    public void launcherListsUserAppsAndOpensOneToUninstall() {
        install("com.example.notes", "2.0", 0);
        install("com.example.system", "1.0", ApplicationInfo.FLAG_SYSTEM);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // -1 proves that the FLAG_SYSTEM package got no row.
        assertEquals(-1, rowOf(activity.findViewById(R.id.applist), "com.example.system"));
        assertEquals("com.example.notes", tapRow(activity, "com.example.notes", AppUninstallInfo.class).packageName);
    }

    @Test
    public void uninstallAsksTheSystemAndReturnsToTheLauncherOnceDone() {
        PackageInfo notes = install("com.example.notes", "2.0", 0);
        // path_tv is expected to show the ApplicationInfo sourceDir of the package it receives.
        notes.applicationInfo.sourceDir = "/data/app/notes.apk";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppUninstallInfo.class).putExtra("info", notes);
        AppUninstallInfo activity = Robolectric.buildActivity(AppUninstallInfo.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertEquals("Label of com.example.notes", text(screen, R.id.appname_tv));
        assertEquals("Version:2.0", text(screen, R.id.version_tv));
        assertEquals("/data/app/notes.apk", text(screen, R.id.path_tv));

        activity.findViewById(R.id.uninstall_tv).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        // EXTRA_RETURN_RESULT asks for a result to come back; the receiveResult calls below
        // deliver one.
        assertTrue(uninstall.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        // receiveResult answers the request code that the activity asked with.
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        // A cancelled uninstall keeps the screen open and starts nothing.
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        // Only RESULT_OK finishes the activity and starts MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherOpensTheUpdateListWhichOpensAnAppToUpdate() {
        install("com.example.notes", "2.0", 0);
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        launcher.findViewById(R.id.update_apps).performClick();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppUpdate.class.getName(), opened.getComponent().getClassName());

        // The launcher's Intent carries no extras, so AppUpdate must build its own list from the
        // package manager.
        AppUpdate activity = Robolectric.buildActivity(AppUpdate.class, opened).setup().get();
        ListView list = activity.findViewById(R.id.applist);
        View row = list.getAdapter().getView(rowOf(list, "com.example.notes"), null, list);
        assertEquals("Label of com.example.notes", text(row, R.id.appname));
        // startsWith leaves the rest of the formatted dates unchecked.
        assertTrue(text(row, R.id.install_tv).startsWith("Installed:2020-07-"));
        assertTrue(text(row, R.id.lastmodify).startsWith("Last Modified:2024-07-"));
        assertEquals("Version:2.0", text(row, R.id.version_tv));
        assertEquals("com.example.notes", tapRow(activity, "com.example.notes", AppUpdateInfo.class).packageName);
    }
}
