package com.telletor.updatesoftware.updatechecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the store's details page of a package for a newer published version. The constructor
 * keeps the activity and the result for the static calls. The store is the system property
 * "updatechecker.store".
 */
public class UpdateChecker {
    private static final Pattern SOFTWARE_VERSION =
            Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<]*?)\\s*<");
    private static final String VARIES_WITH_DEVICE = "Varies with device";
    private static Activity activity;
    private static UpdateCheckerResult result;
    private static int successfulChecksRequired = 1;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        UpdateChecker.activity = activity;
        UpdateChecker.result = result;
    }

    /**
     * How many checks must find the same new version before it is reported as one to show.
     */
    public static void setSuccessfulChecksRequired(int checks) {
        successfulChecksRequired = checks;
    }

    /**
     * Reads the store's page off the main thread, then reports on the UI thread.
     */
    public static void start(final String currentVersion, final String packageName) {
        final Activity activity = UpdateChecker.activity;
        final UpdateCheckerResult result = UpdateChecker.result;
        final int checksRequired = successfulChecksRequired;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String page = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            System.getProperty("updatechecker.store", "https://play.google.com")
                                    + "/store/apps/details?id=" + URLEncoder.encode(packageName, "UTF-8"))
                            .openConnection();
                    status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        page = read(connection.getInputStream());
                    }
                } catch (IOException e) {
                    status = -1;
                }
                final int answer = status;
                final String body = page;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        report(activity, result, checksRequired, answer, body, currentVersion, packageName);
                    }
                });
            }
        }).start();
    }

    private static void report(Activity activity, UpdateCheckerResult result, int checksRequired,
                               int status, String page, String currentVersion, String packageName) {
        if (status == -1) {
            result.returnNetworkError();
            return;
        }
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            result.returnAppUnpublished();
            return;
        }
        // Any other answer than 200 has no version to find, and is a store error like a page without one.
        Matcher matcher = SOFTWARE_VERSION.matcher(status == HttpURLConnection.HTTP_OK ? page : "");
        if (!matcher.find()) {
            result.returnStoreError();
            return;
        }
        String publishedVersion = matcher.group(1);
        if (VARIES_WITH_DEVICE.equals(publishedVersion)) {
            result.returnMultipleApksPublished();
        } else if (compareVersions(publishedVersion, currentVersion) > 0) {
            // Each check that finds this version counts, per package and version.
            SharedPreferences preferences = activity.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);
            String key = packageName + ":" + publishedVersion;
            int found = preferences.getInt(key, 0) + 1;
            preferences.edit().putInt(key, found).apply();
            if (found >= checksRequired) {
                result.foundUpdateAndShowIt(currentVersion, publishedVersion);
            } else {
                result.foundUpdateAndDontShowIt(currentVersion, publishedVersion);
            }
        } else {
            result.returnUpToDate(currentVersion, publishedVersion);
        }
    }

    /**
     * Compares dot-separated parts as numbers, so 1.10 is newer than 1.9. A missing part is 0.
     */
    private static int compareVersions(String a, String b) {
        String[] left = String.valueOf(a).split("\\.");
        String[] right = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int compared = Long.compare(part(left, i), part(right, i));
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
