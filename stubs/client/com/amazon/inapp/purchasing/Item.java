// Stand-in for com.amazon.inapp.purchasing.Item (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: the catalogue data of one SKU.
package com.amazon.inapp.purchasing;

public class Item {

	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String sku;
	private final ItemType itemType;
	private final String price;

	public Item(String sku, String price, ItemType itemType) {
		this.sku = sku;
		this.price = price;
		this.itemType = itemType;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "Item(" + sku + ", " + itemType + ", " + price + ")";
	}
}
