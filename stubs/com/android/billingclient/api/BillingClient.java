// Stand-in for Play Billing's client (a billing service): answers on the main thread and unpaid; products and purchases come only from a test's ...ForTest calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Nothing is checked here; Play Billing's build throws when no purchases listener or
         * pending-purchases setting was given.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Set<String> deliveredTokens = new HashSet<>();
    private int responseCode = BillingResponseCode.OK;

    /** For tests only: a product the store sells. */
    public void addProductForTest(String productId, String currency, long priceMicros) {
        products.put(productId, new ProductDetails(productId, currency, priceMicros));
    }

    /** For tests only: a purchase the store holds; a flow for its product delivers it. */
    public void addPurchaseForTest(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests only: the code that the connection and the queries answer with. */
    public void setResponseCodeForTest(int code) {
        responseCode = code;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub.
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        handler.post(() -> {
            ready = responseCode == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(new BillingResult(responseCode));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        Log.i(TAG, "queryProductDetailsAsync " + params.productIds);
        int code = responseCode;
        List<ProductDetails> found = new ArrayList<>();
        for (String productId : params.productIds) {
            if (code == BillingResponseCode.OK && products.containsKey(productId)) {
                found.add(products.get(productId));
            }
        }
        handler.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(code), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        Log.i(TAG, "queryPurchasesAsync");
        int code = responseCode;
        List<Purchase> found = code == BillingResponseCode.OK ? new ArrayList<>(purchases) : new ArrayList<>();
        handler.post(() -> {
            deliver(found);
            purchasesListener.onQueryPurchasesResponse(new BillingResult(code), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParams.get(0).productDetails.getProductId();
        Log.i(TAG, "launchBillingFlow " + productId);
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                handler.post(() -> {
                    deliver(Collections.singletonList(purchase));
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
                });
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        // Here any product with no stored purchase ends as a user cancel, yet the flow is still
        // reported as launched with OK.
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Log.i(TAG, "consumeAsync " + params.purchaseToken);
        handler.post(() -> {
            // Only a token this stub has delivered through a flow or a query can be consumed; any
            // other gets ERROR, and a consumed purchase leaves the store.
            boolean consumed = deliveredTokens.remove(params.purchaseToken);
            if (consumed) {
                purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
            }
            consumeListener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ERROR), params.purchaseToken);
        });
    }

    private void deliver(List<Purchase> delivered) {
        for (Purchase purchase : delivered) {
            deliveredTokens.add(purchase.getPurchaseToken());
        }
    }
}
