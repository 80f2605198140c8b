// Stand-in for AdMob's load error (an ad service): why an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * Message only; AdMob's error also carries a code and domain.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
