/*
 * Processes Amazon Appstore in-app purchase receipts and exposes static entry points for native
 * code. setupIAP creates one manager, wraps it in a SamplePurchasingListener and registers that
 * listener. Registration has to come before purchase or queryPurchaseAsync, so that their
 * responses have somewhere to go. The listener passes each receipt to handleReceipt, which routes
 * consumables to handleConsumablePurchase. That method revokes canceled receipts and otherwise
 * reports verified receipts as fulfilled. Because the verification and duplicate checks return
 * fixed values, every non-canceled consumable receipt ends up reported as fulfilled.
 */
package org.cocos2dx.cpp.amazoniap;

import android.util.Log;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import org.cocos2dx.cpp.AppActivity;

/**
 * The IapManager class contains the application logic related to our SKUs and the
 * products we are offering users.
 */
public class SampleIapManager {

    private static final String TAG = "SampleIAPManager";

    // Stubbed out for this sample
    private boolean verifyReceiptFromYourService(String receiptId, UserData userData) {
        return true;
    }

    // Stubbed out for this sample
    private boolean receiptAlreadyFulfilled(String receiptId, UserData userData) {
        return false;
    }

    // Stubbed out for this sample
    public void purchaseFailed(String sku) {
        return;
    }


    private final static String CONSUMED = "CONSUMED";

    private void grantConsumablePurchase(Receipt receipt, UserData userData) {
        try {
            Log.i(TAG, "Successfuly update purchase from PAID->FULFILLED for receipt id "
                    + receipt.getReceiptId());
            // Tells the store this consumable was delivered; any throw is caught and logged, so
            // handleConsumablePurchase continues normally.
            PurchasingService
                    .notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

        } catch (Throwable e) {
            Log.e(TAG, "Failed to grant consumable purchase, with error " + e.getMessage());
        }
    }

    // Stubbed out for this sample
    private void revokeConsumablePurchase(Receipt receipt, UserData userData) {

    }

    public void handleConsumablePurchase(Receipt receipt, UserData userData)
    {
        try
        {
            // if this receipt was canceled
            if (receipt.isCanceled()) {
                // Canceled receipts return before verification, so they are never reported as
                // fulfilled.
                revokeConsumablePurchase(receipt, userData);
                return;
            }

            if (verifyReceiptFromYourService(receipt.getReceiptId(), userData)) {
                // Both branches end with a FULFILLED notification; an already-fulfilled receipt
                // skips granting but is still acknowledged below.
                if (!receiptAlreadyFulfilled(receipt.getReceiptId(), userData)) {
                    grantConsumablePurchase(receipt, userData);
                    return;
                }
                PurchasingService.notifyFulfillment(receipt.getReceiptId(),
                        FulfillmentResult.FULFILLED);
            }
        }
        catch (Throwable e)
        {

        }
    }

    public void handleReceipt(Receipt receipt, UserData userData) {
        // Only CONSUMABLE receipts are handled; entitlements and subscriptions fall through the
        // switch with no action.
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                handleConsumablePurchase(receipt, userData);
                break;
        }
    }

    public static void setupIAP()
	{
		SampleIapManager sampleIapManager = new SampleIapManager();

		// Create a new PurchasingListener and register it with Amazon Appstore SDK
		SamplePurchasingListener purchasingListener = new SamplePurchasingListener(sampleIapManager);

		Log.v(TAG, "onCreate: registering PurchasingListener");
		// Registers with the application context rather than the activity; this must run before
		// any PurchasingService request.
		PurchasingService.registerListener(AppActivity.getsActivity().getApplicationContext(), purchasingListener);

		Log.v(TAG, "IS_SANDBOX_MODE:" + LicensingService.getAppstoreSDKMode());
	}

    public static void purchase(String sku)
    {
		// Purchasing is asynchronous: the RequestId is only logged, and the outcome arrives later
		// in the listener's onPurchaseResponse.
		RequestId requestId = PurchasingService.purchase(sku);
		Log.d(TAG, "FPG test purchase: " + sku + " requestId (" + requestId + ")");
    }

	public static void queryPurchaseAsync()
	{
		// Passing true requests the full purchase history; the listener then fetches further pages
		// with false while hasMore is set.
		PurchasingService.getPurchaseUpdates(true);
	}
}
