/*
 * Robolectric tests of ITIWInappPurchase against its billing client. The Game shadow records each
 * native callback as a line in calls, and idle() runs the main looper so that queued store answers
 * arrive before the lines are compared. The tests cover calls made before the connection, failed
 * setup, purchase errors with signature rejection, and when finalising clears a tracked purchase.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ITIWInappPurchaseTest.Game.class)
public class ITIWInappPurchaseTest {
    static final List<String> calls = new ArrayList<>();

    @Implements(ITIWInappPurchase.class)
    public static class Game {
        @Implementation protected static void onBillingInitializedInapp() { calls.add("init"); }
        @Implementation protected static void onBillingErrorInapp(int code, String message) { calls.add("error " + code); }
        @Implementation protected static void onPurchasePendingInapp(String id) { calls.add("pending " + id); }
        @Implementation protected static void onProductPurchasedInapp(String id, String token, String sig) { calls.add("bought " + id); }
        @Implementation protected static void onPurchaseFinalizedInapp(String token, boolean ok) { calls.add("finalized " + token + " " + ok); }
        @Implementation protected static void onGetInappProducts(ITIWInappPurchase.LocalisedInappValues[] list) {
            StringBuilder s = new StringBuilder("products");
            for (ITIWInappPurchase.LocalisedInappValues v : list) s.append(" ").append(v.productId).append(" ").append(v.currency).append(" ").append(v.priceValue);
            calls.add(s.toString());
        }
    }

    BillingClient store;

    @Before
    public void start() {
        calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Setup starts here but completes only when the looper runs, so each test can still change
        // the store's response code first.
        ITIWInappPurchase.initInapp("");
        store = ITIWInappPurchase.billingClient;
        // Amounts are in millionths: 990000 is listed as EUR 0.99 and 1990000 as USD 1.99.
        store.addProductForTest("a", "EUR", 990000);
        store.addProductForTest("b", "USD", 1990000);
    }

    List<String> idle() {
        // Runs every message queued on the main looper, then returns and clears what was recorded.
        shadowOf(getMainLooper()).idle();
        List<String> got = new ArrayList<>(calls);
        calls.clear();
        return got;
    }

    @Test
    public void callsBeforeConnectionRunAfterReconcilingAndLoadLocalisedProducts() {
        store.addPurchaseForTest(new Purchase("q", "tq", PENDING, "{}", "s"));
        ITIWInappPurchase.loadInappProducts("a,b", ",");
        ITIWInappPurchase.purchase("q");
        // Nothing is reported until the looper runs, because both calls wait for the connection.
        assertEquals(asList(), calls);
        // The pending purchase is tracked before the queued purchase runs: no second flow for it.
        assertEquals(asList("init", "pending q", "pending q", "products a EUR 0.99 b USD 1.99", "pending q"), idle());
        // With the service unavailable, the product query still answers, with an empty list.
        store.setResponseCodeForTest(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        ITIWInappPurchase.loadInappProducts("a,b", ",");
        assertEquals(asList("products"), idle());
    }

    @Test
    public void failedSetupFailsQueuedCallsWithOneError() {
        store.setResponseCodeForTest(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        ITIWInappPurchase.loadInappProducts("a", ",");
        ITIWInappPurchase.purchase("a");
        // Both queued calls fail with a single error that carries the setup's response code.
        assertEquals(asList("error 2"), idle());
    }

    @Test
    public void purchaseAnswersAndRejectsBadSignature() {
        // Lets the connection finish, so the purchases below run at once.
        idle();
        ITIWInappPurchase.purchase("");
        ITIWInappPurchase.purchase("x");
        // An empty id and an unknown product both fail before any purchase flow, each with its own
        // code.
        assertEquals(asList("error 5", "error 4"), idle());
        ITIWInappPurchase.purchase("b");
        // A known product with nothing owned starts a flow, which the store answers with code 1.
        assertEquals(asList("error 1"), idle());
        // No key is set, so the signature check fails: rejected, not reported bought, not tracked.
        store.addPurchaseForTest(new Purchase("b", "tb", PURCHASED, "{}", "bad"));
        ITIWInappPurchase.purchase("b");
        assertEquals(asList("error 6"), idle());
        // The rejected purchase was never tracked, so a second try is checked again and rejected
        // the same way, not reported pending.
        ITIWInappPurchase.purchase("b");
        assertEquals(asList("error 6"), idle());
    }

    @Test
    public void finalizeClearsTrackingOnlyWhenTheConsumeSucceeds() {
        idle();
        // Tracked as a verified purchase is; the store never delivered t1, so consuming it fails.
        ITIWInappPurchase.trackUnfinishedPurchase(new Purchase("a", "t1", PURCHASED, "{}", "s"), "a");
        ITIWInappPurchase.finalizePurchase("t1");
        // The consume fails, so t1 stays tracked and the next purchase of "a" is answered pending
        // instead of starting a flow.
        assertEquals(asList("finalized t1 false"), idle());
        ITIWInappPurchase.purchase("a");
        assertEquals(asList("pending a"), idle());
        store.addPurchaseForTest(new Purchase("a", "t2", PENDING, "{}", "s"));
        // Querying the store finds t2 pending for "a" and reports it.
        ITIWInappPurchase.queryPurchaseAsync();
        assertEquals(asList("pending a"), idle());
        ITIWInappPurchase.finalizePurchase("t2");
        // A successful consume clears the tracking, so buying "a" again starts a new flow.
        assertEquals(asList("finalized t2 true"), idle());
        ITIWInappPurchase.purchase("a");
        assertEquals(asList("error 1"), idle());
    }
}
