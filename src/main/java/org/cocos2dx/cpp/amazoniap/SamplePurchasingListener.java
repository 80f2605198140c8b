/*
 * Receives Amazon Appstore purchasing callbacks and turns them into native calls and receipt
 * handling. Purchase responses are the main path: a successful purchase is reported to native code
 * with its sku, receipt id and receipt JSON. That receipt is then passed to the shared
 * SampleIapManager for fulfillment. Every other purchase status becomes onBillingErrorInapp.
 * Purchase-update responses replay receipts through the same manager and page through the rest of
 * the history. Product-data and user-data responses are only logged.
 */
package org.cocos2dx.cpp.amazoniap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * A sample implementation of the <code>PurchasingListener</code>.
 * Proper handling of consumables is shown here.
 */
public class SamplePurchasingListener implements PurchasingListener
{
	private final static String TAG = "SampleIAPConsumablesApp";

	/**
	 * The single manager that every receipt is routed through; it is set once by the constructor
	 * from SampleIapManager.setupIAP.
	 */
	private final SampleIapManager iapManager;

	public SamplePurchasingListener(final SampleIapManager iapManager)
	{
		this.iapManager = iapManager;
	}

	/**
	 * Implemented in native code and called directly from these response callbacks, on whatever
	 * thread the SDK delivers them.
	 */
	private static native void onBillingInitializedInapp();
	private static native void onPurchaseHistoryRestoredInapp();
	private static native void onProductPurchasedInapp(
			String productId,
			String transactionId,
			String transactionDetails
	);
	private static native void onBillingErrorInapp(
			int errorCode,
			String errorMessage
	);

	@Override
	public void onProductDataResponse(final ProductDataResponse productDataResponse)
	{
		final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
		Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
			case SUCCESSFUL:
				Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

				// The unavailable SKUs are only counted for the log; neither they nor the product
				// data are kept.
				int unavailableSku = productDataResponse.getUnavailableSkus().size();
				Log.d(TAG, "onProductDataResponse: " + unavailableSku + " unavailable skus");
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
	{
		final String requestId = purchaseResponse.getRequestId().toString();
		final String userId = purchaseResponse.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
		Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
				+ ") purchaseRequestStatus (" + status + ")");
		switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = purchaseResponse.getReceipt();
				// Native code is told about the purchase before the receipt is sent for
				// fulfillment, so it sees the purchase whatever handleReceipt then does.
				onProductPurchasedInapp(
						receipt.getSku(),
						receipt.getReceiptId(),
						receipt.toJSON().toString()
				);

				iapManager.handleReceipt(receipt, purchaseResponse.getUserData());
				break;
			case ALREADY_PURCHASED:
				Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
				// This branch, INVALID_SKU and FAILED all pass the same code, 404, so native code
				// can tell them apart only by the message.
				onBillingErrorInapp(404, "Inapp purchase already purchased");
				break;
			case INVALID_SKU:
				Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
				onBillingErrorInapp(404, "Inapp purchase invalid sku");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
				// A failed purchase may come without a receipt
				final Receipt failedReceipt = purchaseResponse.getReceipt();
				// A missing receipt is passed on as a null sku, so purchaseFailed has to accept
				// null.
				iapManager.purchaseFailed(failedReceipt != null ? failedReceipt.getSku() : null);
				onBillingErrorInapp(404, "Inapp purchase not supported");
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
		Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
				+ ") purchaseUpdatesResponseStatus ("
				+ purchaseUpdatesResponse.getRequestStatus()
				+ ") userId ("
				+ purchaseUpdatesResponse.getUserData().getUserId()
				+ ")");

		switch (purchaseUpdatesResponse.getRequestStatus()) {
			case SUCCESSFUL:
				// Every receipt, including canceled ones, goes through handleReceipt, which routes
				// canceled consumables to revocation.
				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
					iapManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData());
				}

				if (purchaseUpdatesResponse.hasMore()) {
					// Passing false continues from the last page, and each page triggers this
					// callback again. History with three pages, for example, takes the initial
					// true request plus two false requests.
					PurchasingService.getPurchaseUpdates(false);
				}
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;

		}
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: "
				+ response.getRequestStatus() + ")");

		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
			// The user id and marketplace are only logged and not stored.
			case SUCCESSFUL:
				Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
						+ ", marketplace (" + response.getUserData().getMarketplace() + ") ");
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onUserDataResponse failed, status code is " + status);
				break;
		}
	}
}
