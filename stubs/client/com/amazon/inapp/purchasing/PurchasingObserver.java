// Stand-in for com.amazon.inapp.purchasing.PurchasingObserver (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: the callbacks that PurchasingManager's stand-in store answers through.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {

	void onSdkAvailable(boolean isSandboxMode);

	void onGetUserIdResponse(GetUserIdResponse response);

	void onItemDataResponse(ItemDataResponse response);

	void onPurchaseResponse(PurchaseResponse response);

	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
