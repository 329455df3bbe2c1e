/*
 * Each test starts a StoreServer on a free port with a fresh versions file, then points the
 * updatechecker.store property at it; UpdateChecker reads that property on every start. The screen
 * tests build AppUpdateInfo for an installed version and pump the main looper until update_tv
 * leaves "Update". They then assert its text and enabled state. The last test drives UpdateChecker
 * directly, with a proxy that records which result method is called.
 */
package com.telletor.updatesoftware.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telletor.updatesoftware.R;
import com.telletor.updatesoftware.updatechecker.UpdateChecker;
import com.telletor.updatesoftware.updatechecker.UpdateCheckerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import store.StoreServer;

/** Checks through AppUpdateInfo against the store stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * TemporaryFolder gives each test its own folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer store;

    @Before
    public void startStore() throws Exception {
        // notes is newer than an installed 1.9 only under numeric comparison (10 > 9). old is
        // older than 1.10, and many is "Varies with device"; gone is left unlisted, so it gets a
        // 404.
        File versions = folder.newFile("versions.properties");
        Files.write(versions.toPath(), Arrays.asList(
                "com.example.notes=1.10", "com.example.old=1.9", "com.example.many=Varies with device"));
        useStore(StoreServer.start(0, versions.toPath()));
    }

    private void useStore(HttpServer server) {
        store = server;
        // Because the property is read on each check, swapping servers within a test takes effect
        // on the next check.
        System.setProperty("updatechecker.store", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopStore() {
        // In the test that swaps servers, store points at the latest one, which is the one still
        // running.
        store.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s. The sleep lets the checker's thread finish, and
        // idle runs the report it posted with runOnUiThread. If done never holds, the wait ends
        // silently and the caller's asserts fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AppUpdateInfo check(String packageName, String installedVersion) throws InterruptedException {
        Intent intent = new Intent().putExtra("info", AppListsTest.install(packageName, installedVersion, 0));
        AppUpdateInfo activity = Robolectric.buildActivity(AppUpdateInfo.class, intent).setup().get();
        TextView update = activity.findViewById(R.id.update_tv);
        // A check counts as answered once update_tv no longer reads "Update".
        await(() -> !"Update".contentEquals(update.getText()));
        return activity;
    }

    private static void assertChecked(String packageName, String installedVersion, String shown) throws InterruptedException {
        TextView update = check(packageName, installedVersion).findViewById(R.id.update_tv);
        assertEquals(shown, update.getText().toString());
        assertFalse(update.isEnabled());
    }

    @Test
    public void newerPublishedVersionEnablesTheUpdateButton() throws Exception {
        AppUpdateInfo activity = check("com.example.notes", "1.9");
        TextView update = activity.findViewById(R.id.update_tv);
        assertEquals("Click to Update available: 1.10", update.getText().toString());
        assertTrue(update.isEnabled());
        GradientDrawable background = (GradientDrawable) activity.findViewById(R.id.button_update).getBackground();
        // The exact ARGB color that button_update's GradientDrawable must have once an update is
        // found.
        assertEquals(0xFF2E7D32, background.getColor().getDefaultColor());

        update.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.notes", market.getDataString());
    }

    @Test
    public void everyOtherAnswerDisablesTheUpdateButton() throws Exception {
        assertChecked("com.example.old", "1.10", "No Update: 1.10");
        assertChecked("com.example.gone", "1.0", "App unpublished");
        // A "Varies with device" page shows "Error".
        assertChecked("com.example.many", "1.0", "Error");

        store.stop(0);
        // With a missing versions file the server answers 500, which has no version to find, so it
        // is a store error.
        useStore(StoreServer.start(0, folder.getRoot().toPath().resolve("missing.properties")));
        assertChecked("com.example.notes", "1.0", "Store Error");

        // Binding a free port and then closing it gives a port with nothing listening. Connecting
        // fails with an IOException, which the checker turns into a network error.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("updatechecker.store", "http://127.0.0.1:" + closed.getLocalPort());
        assertChecked("com.example.notes", "1.0", "Network Error");
    }

    @Test
    public void anUpdateIsShownOnceFoundByTheRequiredNumberOfChecks() throws Exception {
        List<String> calls = new ArrayList<>();
        UpdateCheckerResult result = (UpdateCheckerResult) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UpdateCheckerResult.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // The constructor sets the static activity and result that start uses. The activity serves
        // only for runOnUiThread.
        new UpdateChecker(Robolectric.setupActivity(MainActivity.class), result);
        // Trace with 2: the first check stores a count of 1 for "com.example.notes:1.10" and
        // reports DontShow. The second raises it to 2, which meets 2, and reports Show.
        UpdateChecker.setSuccessfulChecksRequired(2);
        UpdateChecker.start("1.9", "com.example.notes");
        // Waiting for the first answer before the second start keeps the two read-and-increment
        // steps on the shared preference key in order.
        await(() -> calls.size() == 1);
        UpdateChecker.start("1.9", "com.example.notes");
        await(() -> calls.size() == 2);
        assertEquals(Arrays.asList("foundUpdateAndDontShowIt", "foundUpdateAndShowIt"), calls);
    }
}
