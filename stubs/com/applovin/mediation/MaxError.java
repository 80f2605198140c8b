// Stand-in for an AppLovin MAX error (ad service): why an ad did not load or show.
package com.applovin.mediation;

public class MaxError {
    /**
     * Message only; no error code.
     */
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
