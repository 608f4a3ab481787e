// Stand-in for com.amazon.inapp.purchasing.ItemDataResponse (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: the answer to PurchasingManager.initiateItemDataRequest(Set).
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse {

	public enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final ItemDataRequestStatus status;
	private final Map<String, Item> itemData;

	public ItemDataResponse(ItemDataRequestStatus status, Map<String, Item> itemData) {
		this.status = status;
		this.itemData = itemData;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
