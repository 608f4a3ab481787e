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
	private final String title;
	private final String description;

	public Item(String sku, String price, ItemType itemType, String title, String description) {
		this.sku = sku;
		this.price = price;
		this.itemType = itemType;
		this.title = title;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "Item(" + sku + ", " + itemType + ", " + price + ")";
	}
}
