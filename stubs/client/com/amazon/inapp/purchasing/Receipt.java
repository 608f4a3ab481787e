// Stand-in for com.amazon.inapp.purchasing.Receipt (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: proof that the user owns one SKU.
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String sku;
	private final Item.ItemType itemType;
	private final SubscriptionPeriod subscriptionPeriod;

	public Receipt(String sku, Item.ItemType itemType, SubscriptionPeriod subscriptionPeriod) {
		this.sku = sku;
		this.itemType = itemType;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	/** Null unless the item is a subscription. */
	public SubscriptionPeriod getSubscriptionPeriod() {
		return subscriptionPeriod;
	}

	@Override
	public String toString() {
		return "Receipt(" + sku + ", " + itemType + ")";
	}
}
