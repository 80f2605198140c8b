/*
 * Second step of purchase(): once product details arrive, it builds a billing flow for the first
 * returned product and launches it on the activity's UI thread. A failed load, an empty result or
 * a refused launch is reported through reportBillingError with its own message. The purchase
 * outcome itself arrives later through the PurchasesUpdatedListener set up in initInapp.
 */
package org.cocos2dx.cpp;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.Collections;
import java.util.List;

class PurchaseLauncherListener implements ProductDetailsResponseListener {
    @Override
    public void onProductDetailsResponse(
            BillingResult billingResult,
            QueryProductDetailsResult queryResult
    ) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            ITIWInappPurchase.reportBillingError(
                    billingResult.getResponseCode(),
                    "Could not load this product from Google Play."
            );
            return;
        }

        List<ProductDetails> productDetails = queryResult.getProductDetailsList();
        // An OK answer with no details cannot start a flow, so it is reported as ITEM_UNAVAILABLE.
        if (productDetails.isEmpty()) {
            ITIWInappPurchase.reportBillingError(
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "This product is currently unavailable."
            );
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails.get(0))
                                        .build()
                        )
                )
                .build();

        AppActivity activity = AppActivity.getsActivity();
        // launchBillingFlow opens Play's purchase screen over the activity, so it runs on the UI
        // thread rather than on the callback's thread.
        activity.runOnUiThread(() ->
        {
            BillingResult result = ITIWInappPurchase.billingClient.launchBillingFlow(
                    activity,
                    flowParams
            );
            // OK here only means the purchase screen was launched; whether the item was bought is
            // decided in the PurchasesUpdatedListener.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                ITIWInappPurchase.reportBillingError(
                        result.getResponseCode(),
                        "Google Play could not start the purchase."
                );
            }
        });
    }
}
