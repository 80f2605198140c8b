// Stand-in for AdMob's error (an ad service): why an ad failed.
package com.google.android.gms.ads;

public class AdError {
    /**
     * Message only; no code or domain.
     */
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
