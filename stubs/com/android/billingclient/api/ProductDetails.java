// Stand-in for Play Billing's details of a one-time product.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String currency, long priceMicros) {
        this.productId = productId;
        // Every stub product has a one-time offer; Play Billing's getter gives null for
        // subscriptions.
        this.offer = new OneTimePurchaseOfferDetails(currency, priceMicros);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String currency;
        private final long priceMicros;

        OneTimePurchaseOfferDetails(String currency, long priceMicros) {
            this.currency = currency;
            this.priceMicros = priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }
    }
}
