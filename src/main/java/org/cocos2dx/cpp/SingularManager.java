package org.cocos2dx.cpp;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;

public class SingularManager {
    private static final String TAG = "SingularManager";

    /**
     * Volatile, so a start on one thread is seen by event and revenue calls made on others.
     */
    private static volatile boolean started = false;

    static boolean isStarted() {
        return started;
    }

    /**
     * Initializes Singular once with the given SDK key and secret. Event and revenue calls are no-ops until
     * this has succeeded.
     */
    public static void start(String sdkKey, String apiSecret, boolean isDebug) {
        // Repeated calls and missing credentials leave the state unchanged.
        if (started || sdkKey == null || sdkKey.isEmpty() || apiSecret == null || apiSecret.isEmpty()) return;
        Context ctx = AppActivity.getsActivity();
        // Without an activity nothing starts, and a later call can try again.
        if (ctx == null) {
            return;
        }
        SingularConfig config = new SingularConfig(sdkKey, apiSecret);
        if (isDebug) {
            config.withLoggingEnabled().withLogLevel(Log.INFO);
        }
        // On refusal, started stays false, so a later call may try again.
        if (!Singular.init(ctx.getApplicationContext(), config)) {
            Log.w(TAG, "the SDK refused to start");
            return;
        }
        started = true;
        Log.i(TAG, "started debugLog:" + isDebug);
    }

    /** Tracks a named event. No-op before start or on an empty name. */
    public static void trackEvent(String name) {
        if (!started || name == null || name.isEmpty()) return;
        Singular.event(name);
    }

    /**
     * Tracks purchase revenue; with a product id it is sent as an {@code iap} purchase. No-op before start, on a
     * non-positive amount or an empty currency.
     */
    public static void trackRevenue(double amount, String currency, String productId) {
        if (!started || amount <= 0.0 || currency == null || currency.isEmpty()) return;
        if (productId != null && !productId.isEmpty()) {
            // The product id fills both product fields, with category "iap", quantity 1 and a unit
            // price equal to the amount.
            Singular.revenue(currency, amount, productId, productId, "iap", 1, amount);
        } else {
            Singular.revenue(currency, amount);
        }
    }

    public static final MaxAdRevenueListener MAX_REVENUE_LISTENER = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            if (!isStarted() || ad == null || ad.getRevenue() <= 0) return;
            // Ad revenue is always reported in USD under "AppLovin"; the optional fields are added
            // only when present.
            SingularAdData adData = new SingularAdData("AppLovin", "USD", ad.getRevenue());
            if (ad.getNetworkName() != null && !ad.getNetworkName().isEmpty()) {
                adData.withNetworkName(ad.getNetworkName());
            }
            if (ad.getAdUnitId() != null && !ad.getAdUnitId().isEmpty()) {
                adData.withAdUnitId(ad.getAdUnitId());
            }
            if (ad.getPlacement() != null && !ad.getPlacement().isEmpty()) {
                adData.withAdPlacementName(ad.getPlacement());
            }
            if (ad.getFormat() != null && ad.getFormat().getLabel() != null) {
                adData.withAdType(ad.getFormat().getLabel());
            }
            Singular.adRevenue(adData);
        }
    };
}
