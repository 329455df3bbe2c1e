package com.telletor.updatesoftware.updatechecker;

/**
 * What an UpdateChecker reports: exactly one of these is called on the UI thread for each check.
 */
public interface UpdateCheckerResult {
    void foundUpdateAndDontShowIt(String currentVersion, String newVersion);

    void foundUpdateAndShowIt(String currentVersion, String newVersion);

    void returnAppUnpublished();

    void returnMultipleApksPublished();

    void returnNetworkError();

    void returnStoreError();

    void returnUpToDate(String currentVersion, String greatestAvailableVersion);
}
