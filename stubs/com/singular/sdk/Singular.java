// Stand-in for the Singular SDK (attribution service): refuses to start without a key and secret, and
// logs what it is sent.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public final class Singular {
    private static final String TAG = "Singular";

    private Singular() {
    }

    public static boolean init(Context context, SingularConfig config) {
        if (context == null || config == null || blank(config.apiKey) || blank(config.secret)) {
            Log.w(TAG, "init refused: no context, key or secret");
            return false;
        }
        Log.i(TAG, "init key=" + config.apiKey + " logging=" + config.loggingEnabled + " level=" + config.logLevel);
        return true;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void event(String name) {
        // Only logged here; Singular queues the event and sends it to its servers.
        Log.i(TAG, "event " + name);
    }

    public static void revenue(String currency, double amount) {
        Log.i(TAG, "revenue " + amount + " " + currency);
    }

    public static void revenue(String currency, double amount, String productSku, String productName,
                               String productCategory, int productQuantity, double productPrice) {
        Log.i(TAG, "revenue " + amount + " " + currency + " sku=" + productSku + " name=" + productName
                + " category=" + productCategory + " quantity=" + productQuantity + " price=" + productPrice);
    }

    public static void adRevenue(SingularAdData data) {
        Log.i(TAG, "adRevenue " + data);
    }
}
