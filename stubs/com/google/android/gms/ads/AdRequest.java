/* Stand-in for the ads library's AdRequest: no ad service runs here. Only what AppUpdate calls. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
