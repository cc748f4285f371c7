// Stand-in for Google Mobile Ads' AdRequest (not on Maven Central; ads are a service not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
