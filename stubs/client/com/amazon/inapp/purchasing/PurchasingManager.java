// Stand-in for com.amazon.inapp.purchasing.PurchasingManager (Amazon in-app purchasing v1, not served by any
// registry). This is a stand-in: it plays the Amazon store app, answering each request from StandInStore's state
// on the main looper to the registered observer. Nothing is ever paid: a purchase fails unless the SKU is owned.
package com.amazon.inapp.purchasing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class PurchasingManager {

	private static final String TAG = "PurchasingManager";
	private static volatile PurchasingObserver observer;

	private interface Delivery {
		void to(PurchasingObserver o);
	}

	private PurchasingManager() {
	}

	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		deliver(o -> o.onSdkAvailable(true));
	}

	static void forgetObserver() {
		observer = null;
	}

	public static String initiateGetUserIdRequest() {
		String requestId = newRequestId();
		GetUserIdResponse response = new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL,
				StandInStore.USER_ID);
		deliver(o -> o.onGetUserIdResponse(response));
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		String requestId = newRequestId();
		Map<String, Item> items = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		if (skus != null) {
			for (String sku : skus) {
				Item item = StandInStore.item(sku);
				if (item != null) {
					items.put(sku, item);
				} else {
					unavailable.add(sku);
				}
			}
		}
		ItemDataResponse response = new ItemDataResponse(unavailable.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, items);
		deliver(o -> o.onItemDataResponse(response));
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = newRequestId();
		// No purchase ever succeeds here: an owned SKU gives ALREADY_ENTITLED and any other SKU
		// gives FAILED. The real store gives SUCCESSFUL with a receipt after payment.
		PurchaseResponse.PurchaseRequestStatus status = StandInStore.isOwned(sku)
				? PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED
				: PurchaseResponse.PurchaseRequestStatus.FAILED;
		PurchaseResponse response = new PurchaseResponse(requestId, status, null);
		deliver(o -> o.onPurchaseResponse(response));
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		String requestId = newRequestId();
		int position = offset == null ? 0 : offset.position();
		List<Receipt> receipts = StandInStore.receiptsFrom(position);
		Offset next = Offset.fromString(String.valueOf(position + receipts.size()));
		PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new LinkedHashSet<Receipt>(receipts), next, false);
		deliver(o -> o.onPurchaseUpdatesResponse(response));
		return requestId;
	}

	private static String newRequestId() {
		return UUID.randomUUID().toString();
	}

	private static void deliver(Delivery delivery) {
		PurchasingObserver target = observer;
		if (target == null) {
			Log.w(TAG, "No PurchasingObserver registered; response dropped");
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> delivery.to(target));
	}
}
