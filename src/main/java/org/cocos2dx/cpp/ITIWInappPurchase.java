/*
 * Bridges Google Play Billing to native game code: it connects a BillingClient, loads one-time
 * product prices, launches purchases, verifies and reports completed purchases, and consumes them
 * when the native side finalizes. Most entry points go through runWhenBillingReady, which runs the
 * action at once when the client is connected or queues it under mBillingConnectionLock and starts
 * at most one connection attempt. When setup succeeds, owned and pending purchases are reconciled
 * before the queued actions run. Results reach the game through the native callbacks. Unfinished
 * purchases are tracked by product id and token from the moment they are seen until a consume
 * succeeds, so the same item is not offered again meanwhile.
 */
package org.cocos2dx.cpp;

import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ITIWInappPurchase
{
    private static final String TAG = "ITIWInappPurchase";
    private static AppActivity sActivity = AppActivity.getsActivity();
    /**
     * Null until initInapp runs; the listener classes in this package call it directly.
     */
    public static BillingClient billingClient;

    /**
     * One product's price as handed to onGetInappProducts; priceValue is in major currency units,
     * derived from Play's micro amounts, so 4990000 micros becomes 4.99.
     */
    public static class LocalisedInappValues
    {
        public String productId;
        public String currency;
        public double priceValue;
    }

    /**
     * Replaced asynchronously each time the product lookup for a purchase answers, so it only ever
     * describes the latest purchase; the currency, type and price fields stay at their defaults if
     * that lookup fails.
     */
    public static PurchaseValidationParams validationParams = null;

    private static boolean mIsBillingConnectionStarted = false;
    private static boolean mIsBillingConnectionStarting = false;
    /**
     * Base64 X.509 RSA public key used for signature checks; while it is empty every purchase is
     * rejected.
     */
    private static String mPlayPublicKey = "";
    /**
     * Guards both connection flags, the pending action queue and the two unfinished-purchase
     * collections.
     */
    private static final Object mBillingConnectionLock = new Object();
    /**
     * Actions requested before the client was connected; drained once when setup succeeds, or
     * dropped with a single error report when it fails.
     */
    private static final List<Runnable> mPendingBillingActions = new ArrayList<>();
    /**
     * Product ids with a purchase seen but not yet consumed; purchase() will not launch a new flow
     * for these.
     */
    private static final Set<String> mUnfinishedProductIds = new HashSet<>();
    /**
     * Maps purchase token to product id, because a consume callback returns only the token and the
     * matching product must still be cleared from the unfinished set.
     */
    private static final Map<String, String> mProductByPurchaseToken = new HashMap<>();

    /**
     * Implemented in native code; every result of this class reaches the game only through these
     * calls.
     */
    private static native void onGetInappProducts(LocalisedInappValues[] list);
    private static native void onProductPurchasedInapp(String productId, String purchaseToken, String signature);
    private static native void onProductSubscription(String productId, String purchaseToken, String signature);
    private static native void onPurchaseHistoryRestoredInapp();
    private static native void onBillingErrorInapp(int responseCode, String debugMessage);
    private static native void onBillingInitializedInapp();
    private static native void onPurchasePendingInapp(String productId);
    private static native void onPurchaseFinalizedInapp(String purchaseToken, boolean success);

    /**
     * Actions requested before this runs are answered with SERVICE_UNAVAILABLE, because starting a
     * connection with no client fails the whole queue. Calling it again replaces billingClient
     * with a new client.
     */
    public static void initInapp(final String androidPublicKey)
    {
        Log.v(TAG, "IAP:::initInapp-java");
        // A null key is stored as empty, which makes verifyPurchaseSignature reject every
        // purchase.
        mPlayPublicKey = androidPublicKey == null ? "" : androidPublicKey.trim();
        sActivity = AppActivity.getsActivity();
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
            {
                // Receives the outcome of flows launched by PurchaseLauncherListener. An OK code
                // with a null or empty list falls through to the generic error branch, not the
                // success path.
                if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty())
                {
                    for (Purchase purchase : purchases)
                    {
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        {
                            dispatchPurchase(purchase);
                        }
                        else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                        {
                            String productId = productIdOf(purchase);
                            trackUnfinishedPurchase(purchase, productId);
                            notifyPurchasePending(productId);
                        }
                    }
                }
                else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                {
                    reportBillingError(result.getResponseCode(), "Purchase canceled.");
                }
                else
                {
                    reportBillingError(result.getResponseCode(), "Google Play could not complete the purchase.");
                }
            }
        };

        // enableOneTimeProducts lets Play deliver PENDING one-time purchases, which the listener
        // above tracks.
        billingClient = BillingClient.newBuilder(AppActivity.getsActivity())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                ).build();
        // Marked as starting before connecting, so any runWhenBillingReady call arriving meanwhile
        // only queues its action instead of opening a second connection.
        synchronized (mBillingConnectionLock)
        {
            mIsBillingConnectionStarting = true;
        }
        startIAPConnection();
    }

    /*
     * Initiate inapp billing service connection
     */
    private static void startIAPConnection()
    {
        // With no client nothing can connect, so everything queued is failed at once with one
        // error.
        if (billingClient == null)
        {
            failPendingBillingActions(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                    "Google Play Billing is unavailable.");
            return;
        }
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // The queue is copied and cleared under the lock, then run outside it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    final List<Runnable> pendingActions;
                    synchronized (mBillingConnectionLock)
                    {
                        mIsBillingConnectionStarted = true;
                        mIsBillingConnectionStarting = false;
                        pendingActions = new ArrayList<>(mPendingBillingActions);
                        mPendingBillingActions.clear();
                    }

                    notifyBillingInitialized();
                    // Purchases are reconciled first so unfinished products are known before any
                    // queued purchase() checks them; if that query fails, one error is reported
                    // and the queued actions never run.
                    queryPurchasesThen(() ->
                    {
                        for (Runnable pendingAction : pendingActions)
                        {
                            pendingAction.run();
                        }
                    });
                }
                else
                {
                    // A failed setup drops every queued action with one error; the next
                    // runWhenBillingReady call tries to connect again.
                    reportBillingSetupFailure(billingResult.getResponseCode(),
                            "Could not connect to Google Play Billing.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flags are reset; the queue is untouched, and once isReady reports false
                // the next runWhenBillingReady call queues its action and reconnects.
                synchronized (mBillingConnectionLock) {
                    mIsBillingConnectionStarted = false;
                    mIsBillingConnectionStarting = false;
                }
            }
        });
    }

    public static boolean isInappServiceAvailable()
    {
        //inapp service available when this api is called
        return true;
    }

    public static void loadInappProducts(String itemIds, final String delimiter)
    {
        // load inapp products
        loadInappProductsBackground(itemIds, delimiter);
    }

    /**
     * The result arrives through ProductLoadListener as a single onGetInappProducts call once the
     * query answers.
     */
    private static void loadInappProductsBackground(String itemIds, final String delimiter)
    {
        // split takes a regular expression, so delimiters such as a dot or a pipe must be escaped;
        // "gems_10,gems_50" with "," yields two ids.
        String[] productIdArray = itemIds.split(delimiter);
		ArrayList<String> productIdsList = new ArrayList<>(Arrays.asList(productIdArray));
        final ArrayList<LocalisedInappValues> inAppValues = new ArrayList<>();
        final QueryProductDetailsParams queryProductDetailsParams = inappProductDetailsParams(productIdsList);
        runWhenBillingReady(() -> billingClient.queryProductDetailsAsync(
                queryProductDetailsParams, new ProductLoadListener(inAppValues)));
    }

    /**
     * A null or empty id is rejected at once; otherwise the work waits for billing to be ready,
     * and the flow itself is launched by PurchaseLauncherListener after the details load.
     */
    public static void purchase(final String productId)
    {
        if (productId == null || productId.isEmpty()) {
            reportBillingError(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Invalid product.");
            return;
        }

        runWhenBillingReady(() ->
        {
            boolean hasUnfinishedPurchase;
            synchronized (mBillingConnectionLock)
            {
                hasUnfinishedPurchase = mUnfinishedProductIds.contains(productId);
            }

            // A product bought or payment-pending but not yet consumed is not offered again; the
            // game hears it is pending, and purchases are re-queried so a completed one gets
            // dispatched.
            if (hasUnfinishedPurchase)
            {
                notifyPurchasePending(productId);
                queryPurchasesWhenReady();
                return;
            }

            // Details are loaded each time because launching a flow needs a ProductDetails object,
            // not just the id.
            billingClient.queryProductDetailsAsync(
                    inappProductDetailsParams(Collections.singletonList(productId)),
                    new PurchaseLauncherListener()
            );
        });
    }

    public static void subscribe(String productId)
    {
        if (!isInappAvailable()) return;
    }

    /**
     * Returns without any callback if initInapp has not run; otherwise reconciles purchases,
     * reporting each unconsumed PURCHASED item to the native side again.
     */
    public static void queryPurchaseAsync()
    {
        if (billingClient == null) return;

        runWhenBillingReady(ITIWInappPurchase::queryPurchasesWhenReady);
    }

    /**
     * Consumes the purchase so the product can be bought again; onPurchaseFinalizedInapp reports
     * both success and failure, while a null or empty token is ignored without any callback.
     */
    public static void finalizePurchase(final String purchaseToken)
    {
        if (purchaseToken == null || purchaseToken.isEmpty())
        {
            return;
        }

        runWhenBillingReady(() -> {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            billingClient.consumeAsync(
                    consumeParams,
                    (consumeResult, consumedPurchaseToken) -> {
                        boolean success = consumeResult.getResponseCode()
                                == BillingClient.BillingResponseCode.OK;
                        onPurchaseFinalizedInapp(consumedPurchaseToken, success);
                        // Only a successful consume clears the token and its product from
                        // tracking; on failure both stay, so purchase() keeps reporting that
                        // product as pending.
                        if (success)
                        {
                            synchronized (mBillingConnectionLock)
                            {
                                String productId =
                                        mProductByPurchaseToken.remove(consumedPurchaseToken);
                                if (productId != null)
                                {
                                    mUnfinishedProductIds.remove(productId);
                                }
                            }
                        }
                        else
                        {
                            Log.w(TAG, "Purchase finalization will be retried: "
                                    + consumeResult.getResponseCode());
                        }
                    }
            );
        });
    }

    /**
     * True only when initInapp has run and the client is currently connected.
     */
    private static boolean isInappAvailable()
    {
        return isInappServiceAvailable() && billingClient != null && billingClient.isReady();
    }

    public static boolean isSubscribed(String productId)
    {
        if (!isInappAvailable()) return false;
        boolean isSubscribed = false;

        return  isSubscribed;
    }

    public static boolean isCancelled(String productId)
    {
        return false;
    }

    /**
     * Builds one INAPP entry per id; every product query here uses it, so subscription products
     * are never requested.
     */
    private static QueryProductDetailsParams inappProductDetailsParams(
            List<String> productIds)
    {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String productId : productIds)
        {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        return QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
    }

    /**
     * Runs the action right away on the caller's thread when connected; otherwise queues it and
     * starts a connection unless one is already under way. For example, purchase() followed by
     * loadInappProducts() before connecting queues two actions, opens one connection, and runs
     * both in request order after reconciliation.
     */
    private static void runWhenBillingReady(Runnable action)
    {
        final boolean ready;
        final boolean shouldStart;
        synchronized (mBillingConnectionLock)
        {
            ready = billingClient != null && billingClient.isReady();
            shouldStart = !ready;

            if (!ready)
            {
                mPendingBillingActions.add(action);
                if (mIsBillingConnectionStarting)
                {
                    return;
                }
                mIsBillingConnectionStarting = true;
            }
        }

        if (ready)
        {
            action.run();
            return;
        }

        if (shouldStart)
        {
            startIAPConnection();
        }
    }

    private static void queryPurchasesWhenReady()
    {
        queryPurchasesWhenReady(null);
    }

    /**
     * Reconciles owned INAPP purchases with local tracking: PURCHASED ones are verified and
     * reported again, PENDING ones are tracked and announced. If the client is not ready it
     * returns without running onDone. With onDone null a failed query is only logged; with onDone
     * set the failure is reported to the game and onDone is skipped.
     */
    private static void queryPurchasesWhenReady(Runnable onDone)
    {
        if (billingClient == null || !billingClient.isReady()) return;

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult,
                            List<Purchase> list
                    )
                    {
                        if (billingResult.getResponseCode()
                                != BillingClient.BillingResponseCode.OK)
                        {
                            Log.w(TAG, "Unable to reconcile purchases: "
                                    + billingResult.getResponseCode());
                            if (onDone == null)
                            {
                                return;
                            }
                        }
                        else
                        {
                            for (Purchase purchase : list)
                            {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                {
                                    dispatchPurchase(purchase);
                                }
                                else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                                {
                                    String productId = productIdOf(purchase);
                                    trackUnfinishedPurchase(purchase, productId);
                                    notifyPurchasePending(productId);
                                }
                            }
                        }

                        if (onDone != null)
                        {
                            if (billingResult.getResponseCode()
                                    != BillingClient.BillingResponseCode.OK)
                            {
                                reportBillingError(billingResult.getResponseCode(),
                                        "Google Play could not check unfinished purchases.");
                                return;
                            }
                            onDone.run();
                        }
                    }
                }
        );
    }

    static void queryPurchasesThen(Runnable onDone)
    {
        queryPurchasesWhenReady(onDone);
    }

    /**
     * Package-level hooks that expose internal state or forward to the private helpers and native
     * callbacks for the other classes in this package.
     */
    static Object getBillingConnectionLock()
    {
        return mBillingConnectionLock;
    }

    static String getTag()
    {
        return TAG;
    }

    /**
     * Returns the live queue, not a copy, so callers must hold the lock from
     * getBillingConnectionLock while touching it.
     */
    static List getPendingBillingActions()
    {
        return mPendingBillingActions;
    }

    static void setBillingConnectionStarted(boolean started)
    {
        mIsBillingConnectionStarted = started;
    }

    static void setBillingConnectionStarting(boolean starting)
    {
        mIsBillingConnectionStarting = starting;
    }

    static void notifyBillingInitialized()
    {
        onBillingInitializedInapp();
    }

    static void reportBillingSetupFailure(int responseCode, String debugMessage)
    {
        failPendingBillingActions(responseCode, debugMessage);
    }

    static void dispatchPurchase(Purchase purchase)
    {
        handlePurchase(purchase);
    }

    static void reportBillingError(int responseCode, String debugMessage)
    {
        onBillingErrorInapp(responseCode, debugMessage);
    }

    static void notifyPurchasePending(String productId)
    {
        onPurchasePendingInapp(productId);
    }

    static void notifyProductsLoaded(LocalisedInappValues[] values)
    {
        onGetInappProducts(values);
    }

    static void trackUnfinishedPurchase(Purchase purchase, String productId)
    {
        markUnfinishedPurchase(purchase, productId);
    }

    static String productIdOf(Purchase purchase)
    {
        return firstProductId(purchase);
    }

    /**
     * Resets both flags so a later request starts a fresh attempt, and reports the error only if
     * something was waiting; with an empty queue the failure is silent.
     */
    private static void failPendingBillingActions(int responseCode, String debugMessage)
    {
        final boolean hadPendingActions;
        synchronized (mBillingConnectionLock)
        {
            hadPendingActions = !mPendingBillingActions.isEmpty();
            mPendingBillingActions.clear();
            mIsBillingConnectionStarted = false;
            mIsBillingConnectionStarting = false;
        }

        if (hadPendingActions)
        {
            reportBillingError(responseCode, debugMessage);
        }
    }

    /**
     * The signature is checked before anything is tracked or reported, so a purchase that fails
     * verification never reaches the game or the unfinished set. The purchase is tracked before
     * onProductPurchasedInapp, so a finalizePurchase issued from that callback finds its token
     * mapped. Each reconciliation reports an unconsumed purchase again.
     */
    private static void handlePurchase(Purchase purchase)
    {
        if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature()))
        {
            Log.w(TAG, "Rejected purchase with an invalid local signature.");
            reportBillingError(BillingClient.BillingResponseCode.ERROR,
                    "Purchase verification failed.");
            return;
        }

        String productId = firstProductId(purchase);
        // A purchase with no product or no token cannot be tracked or consumed, so it is reported
        // as an error instead.
        if (productId.isEmpty() || purchase.getPurchaseToken().isEmpty())
        {
            reportBillingError(BillingClient.BillingResponseCode.ERROR,
                    "Google Play returned incomplete purchase data.");
            return;
        }

        trackUnfinishedPurchase(purchase, productId);
        onProductPurchasedInapp(
                productId,
                purchase.getPurchaseToken(),
                purchase.getSignature()
        );
        // Called after the native callback; the price lookup is asynchronous and only fills
        // validationParams.
        processIAPForTenjinEvent(productId, purchase);
    }

    /**
     * Empty ids are not added and empty tokens are not mapped; a token is still mapped to an empty
     * product id, which the pending path can pass in.
     */
    private static void markUnfinishedPurchase(Purchase purchase, String productId)
    {
        synchronized (mBillingConnectionLock)
        {
            if (!productId.isEmpty())
            {
                mUnfinishedProductIds.add(productId);
            }
            if (!purchase.getPurchaseToken().isEmpty())
            {
                mProductByPurchaseToken.put(purchase.getPurchaseToken(), productId);
            }
        }
    }

    /**
     * Only the first product of a purchase is used; a null or empty list yields an empty string,
     * which handlePurchase rejects.
     */
    private static String firstProductId(Purchase purchase)
    {
        List<String> productIds = purchase.getProducts();
        if (productIds == null || productIds.isEmpty())
        {
            return "";
        }
        return productIds.get(0);
    }

    /**
     * Checks Play's SHA1withRSA signature over the original JSON encoded as UTF-8. Missing inputs,
     * or any failure decoding the key or signature, yield false instead of an exception.
     */
    private static boolean verifyPurchaseSignature(String signedData, String signature)
    {
        if (mPlayPublicKey.isEmpty() || signedData == null || signature == null)
        {
            return false;
        }

        try
        {
            byte[] decodedKey = Base64.decode(mPlayPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes("UTF-8"));

            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            Log.w(TAG, "Could not verify purchase signature.", e);
            return false;
        }
    }

    /**
     * Product id, signature and JSON are set at once; currency, type and price are added only if a
     * fresh product lookup succeeds with a one-time offer. validationParams is replaced when the
     * lookup answers, even on failure, so a later answer overwrites an earlier one.
     */
    private static void processIAPForTenjinEvent(final String productId, Purchase purchase)
    {
        final PurchaseValidationParams paramsForTenjin = new PurchaseValidationParams();
        paramsForTenjin.productId = productId;
        paramsForTenjin.signature = purchase.getSignature();
        paramsForTenjin.originalJson = purchase.getOriginalJson();
        billingClient.queryProductDetailsAsync(
                inappProductDetailsParams(Collections.singletonList(productId)),
                new ProductDetailsResponseListener()
                {
                    @Override
                    public void onProductDetailsResponse(BillingResult result,
                                                         QueryProductDetailsResult queryResult)
                    {
                        List<ProductDetails> detailsList =
                                queryResult.getProductDetailsList();
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && !detailsList.isEmpty())
                        {
                            ProductDetails.OneTimePurchaseOfferDetails offer =
                                    detailsList.get(0).getOneTimePurchaseOfferDetails();
                            if (offer != null)
                            {
                                paramsForTenjin.currency = offer.getPriceCurrencyCode();
                                paramsForTenjin.type = 1;
                                // Micros to major units: 1990000 becomes 1.99.
                                paramsForTenjin.price = offer.getPriceAmountMicros() / 1000000.0;
                            }
                        }

                        validationParams = paramsForTenjin;

                    }
                });
    }
}
