/*
 * Turns a product-details answer into localized one-time prices and hands them to native code in a
 * single call. Products without a one-time offer are skipped, and a failed query still delivers
 * whatever the list holds, so the game always gets an answer, possibly an empty array.
 */
package org.cocos2dx.cpp;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.List;

class ProductLoadListener implements ProductDetailsResponseListener {
    /**
     * Supplied by the caller and appended to; each load passes a new, empty list.
     */
    final ArrayList<ITIWInappPurchase.LocalisedInappValues> values;

    ProductLoadListener(ArrayList<ITIWInappPurchase.LocalisedInappValues> inAppValues) {
        this.values = inAppValues;
    }

    @Override
    public void onProductDetailsResponse(
            BillingResult billingResult,
            QueryProductDetailsResult queryResult
    ) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<ProductDetails> productDetailsList = queryResult.getProductDetailsList();

            for (ProductDetails details : productDetailsList) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                        details.getOneTimePurchaseOfferDetails();
                if (offerDetails == null) {
                    continue;
                }

                ITIWInappPurchase.LocalisedInappValues newValue =
                        new ITIWInappPurchase.LocalisedInappValues();
                newValue.productId = details.getProductId();
                newValue.currency = offerDetails.getPriceCurrencyCode();
                // Micros to major units: 990000 becomes 0.99.
                newValue.priceValue = offerDetails.getPriceAmountMicros() / 1000000.0;
                values.add(newValue);
            }
        }

        ITIWInappPurchase.notifyProductsLoaded(
                values.toArray(
                        new ITIWInappPurchase.LocalisedInappValues[values.size()]
                )
        );
    }
}
