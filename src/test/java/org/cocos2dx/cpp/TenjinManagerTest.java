/*
 * Checks that TenjinManager sends events only after init and sends the stored purchase only once,
 * reading the Tenjin stub's calls from log tag f_2.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TenjinManagerTest {
    @Test
    public void eventsAfterInitAndTheStoredPurchaseOnceReachTenjin() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Sent before init, this event is expected to be dropped.
        TenjinManager.logAnalyticEvent("level", "start", 1);
        TenjinManager.initTenjin("key");
        // Each init, with or without a key, is expected to log instance and connect for key.
        TenjinManager.initTenjin();
        TenjinManager.logAnalyticEvent("level", "start", 3);
        TenjinManager.logPurchaseEvent("gem", "EUR", 2, 1.5, "data", "sig");
        PurchaseValidationParams params = new PurchaseValidationParams();
        params.productId = "gem";
        params.currency = "USD";
        params.price = 1.99;
        params.originalJson = "{\"orderId\":\"1\"}";
        params.signature = "sig";
        // sendIAPEvent sends the stored params with quantity 1 and then clears them, so the second
        // call sends nothing.
        ITIWInappPurchase.validationParams = params;
        TenjinManager.sendIAPEvent();
        TenjinManager.sendIAPEvent();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("f_2")) sent.add(item.msg);
        // The event line joins category and action without a space.
        assertEquals(asList("instance for key key", "connect", "instance for key key", "connect", "event levelstart 3",
                "purchase gem EUR 2 1.5 data sig", "purchase gem USD 1 1.99 {\"orderId\":\"1\"} sig"), sent);
        assertNull(ITIWInappPurchase.validationParams);
    }
}
