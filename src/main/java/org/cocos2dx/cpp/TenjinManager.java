/*
 * Forwards analytics and purchase events through static entry points to one instance held in a
 * static field. initTenjin builds that instance from the current activity and the key. Until then,
 * both log methods skip the call, so earlier events are dropped. sendIAPEvent takes the pending
 * purchase parameters, logs them once with quantity 1, then clears them.
 */
package org.cocos2dx.cpp;

import android.util.Log;

public class TenjinManager {

    private static final String TAG = TenjinManager.class.getSimpleName();
    /**
     * The no-argument initTenjin uses this default; the other overload overwrites it with the key
     * it receives.
     */
    private static String TENJIN_API_KEY = "YOUR_TENJIN_API_KEY";
    private static w3.f_2 tenjin;

    public static void initTenjin() {
        initTenjin(TENJIN_API_KEY);
    }

    public static void initTenjin(String apiKey) {
        Log.i(TAG, "initTenjin");
        TENJIN_API_KEY = apiKey;
        // Each call builds a new instance and replaces the previous one.
        tenjin = w3.f_2.e0(AppActivity.getsActivity(), TENJIN_API_KEY);
        tenjin.N();
    }

    public static void logAnalyticEvent(String eventName, String eventCategory, int eventValue) {
        Log.i(TAG, "logAnalyticEvent: eventName:" + eventName + ", eventCategory:" + eventCategory + ", eventValue" + eventValue);
        if (tenjin != null) {
            // Name and category are joined with no separator, so "level" and "up" are sent as
            // "levelup".
            tenjin.X(eventName + eventCategory, eventValue);
        }
    }

    public static void logPurchaseEvent(String productId,
                                 String currency,
                                 int quantity,
                                 double price,
                                 String transactionId,
                                 String receipt) {
        if (tenjin != null) {
            tenjin.A0(productId, currency, quantity, price, transactionId, receipt);
        }
    }

    public static void sendIAPEvent() {
        PurchaseValidationParams validationParams = ITIWInappPurchase.validationParams;
        if (validationParams != null) {
            // The original JSON fills the transaction id slot and the signature fills the receipt
            // slot.
            TenjinManager.logPurchaseEvent(validationParams.productId, validationParams.currency, 1, validationParams.price, validationParams.originalJson, validationParams.signature);
            // Clearing the parameters keeps a second call from logging the same purchase again.
            ITIWInappPurchase.validationParams = null;
        }
    }
}
