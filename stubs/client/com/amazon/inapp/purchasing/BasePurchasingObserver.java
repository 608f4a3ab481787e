// Stand-in for com.amazon.inapp.purchasing.BasePurchasingObserver (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: an observer base whose callbacks do nothing until overridden.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver implements PurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}
}
