/*
 * Runs the Amazon IAP sample manager and its purchasing listener under Robolectric and checks two
 * things. It checks which requests the SDK sends and which receipts are fulfilled, read back from
 * the log in order. It also checks which game callbacks the listener makes. A shadow replaces the
 * listener's two static game callbacks with bodies that append a line to the shared calls list.
 * Each test starts from a cleared list, a set-up AppActivity and setupIAP; the listener test then
 * feeds hand-built SDK responses straight to a new listener.
 */
package org.cocos2dx.cpp.amazoniap;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

// The SDK's classes carry no stack map frames (built for dex), so the JVM verifier refuses them;
// Robolectric's instrumentation of the package adds them. The SDK code runs as it is.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"org.cocos2dx.cpp", "com.amazon"}, shadows = SampleIapManagerTest.Game.class)
public class SampleIapManagerTest {
    // Shared by the shadow and the tests; being static it outlives each test, so start() clears it
    // before the next one.
    static final List<String> calls = new ArrayList<>();

    @Implements(SamplePurchasingListener.class)
    public static class Game {
        /**
         * The JSON argument is dropped; only the id and receipt id are recorded, as in "bought gem
         * r1".
         */
        @Implementation protected static void onProductPurchasedInapp(String id, String receiptId, String json) { calls.add("bought " + id + " " + receiptId); }
        @Implementation protected static void onBillingErrorInapp(int code, String message) { calls.add(code + " " + message); }
    }

    @Before
    public void start() {
        calls.clear();
        // The activity goes through setup before setupIAP, so the first test's requests find the
        // listener already registered.
        Robolectric.buildActivity(AppActivity.class).setup();
        SampleIapManager.setupIAP();
    }

    // The requests the SDK sends to the Appstore and the receipts the app fulfils, in order.
    static List<String> sent() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps the message from its first "send" onward; the assertions need that to be the
            // bare request name.
            if (item.msg.contains("d: send")) got.add(item.msg.substring(item.msg.indexOf("send")));
            // The receipt id is the last word, so a message ending "FULFILLED for receipt id r2"
            // gives "r2".
            if (item.msg.contains("FULFILLED for receipt id")) got.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
        }
        return got;
    }

    @Test
    public void purchaseAndQuerySendTheirRequestsOnceTheListenerIsRegistered() {
        SampleIapManager.purchase("gem");
        SampleIapManager.queryPurchaseAsync();
        assertEquals(asList("sendPurchaseRequest", "sendGetPurchaseUpdates"), sent());
    }

    @Test
    public void listenerAnswersReachTheGame() {
        SamplePurchasingListener listener = new SamplePurchasingListener(new SampleIapManager());
        UserData user = new UserDataBuilder().setUserId("u").setMarketplace("US").build();
        Receipt gem = receipt("r1", "gem"), coin = receipt("r2", "coin");
        // Each status, in declaration order, gives one entry; only the successful one carries a
        // receipt.
        for (PurchaseResponse.RequestStatus status : PurchaseResponse.RequestStatus.values()) {
            listener.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                    .setUserData(user).setReceipt(status == PurchaseResponse.RequestStatus.SUCCESSFUL ? gem : null).build());
        }
        assertEquals(asList("bought gem r1", "404 Inapp purchase not supported", "404 Inapp purchase invalid sku",
                "404 Inapp purchase already purchased", "404 Inapp purchase not supported"), calls);
        // The app logs fulfilling r1 before the SDK sends its notify request.
        assertEquals(asList("r1", "sendNotifyFulfillment"), sent());
        // Cleared so the update checks see only their own log lines.
        ShadowLog.clear();
        for (boolean more : new boolean[] {true, false}) {
            listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setUserData(user)
                    .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setReceipts(more ? asList(gem, coin) : asList()).setHasMore(more).build());
        }
        // Both receipts of the first page are fulfilled in order, and its hasMore asks for one
        // more page; the empty last page adds nothing.
        assertEquals(asList("r1", "sendNotifyFulfillment", "r2", "sendNotifyFulfillment", "sendGetPurchaseUpdates"), sent());
    }

    static Receipt receipt(String id, String sku) {
        return new ReceiptBuilder().setReceiptId(id).setSku(sku).setProductType(ProductType.CONSUMABLE).setPurchaseDate(new Date()).build();
    }
}
