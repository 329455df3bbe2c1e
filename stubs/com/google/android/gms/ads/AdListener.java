/* Stand-in for the ads library's AdListener: no ad service runs here. Only what AppUpdate calls. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
