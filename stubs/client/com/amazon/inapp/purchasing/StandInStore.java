// Stand-in only (no counterpart in Amazon in-app purchasing v1): the state of the Amazon store app that the
// PurchasingManager stand-in plays. It knows SKUs and prices only as a test tells it, owns nothing until a test
// marks a SKU owned, and never takes a payment.
package com.amazon.inapp.purchasing;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInStore {

	public static final String USER_ID = "standin-user";

	private static final Map<String, String> prices = new HashMap<String, String>();
	private static final Map<String, Item.ItemType> types = new HashMap<String, Item.ItemType>();
	private static final Map<String, Receipt> owned = new LinkedHashMap<String, Receipt>();

	private StandInStore() {
	}

	/** For tests: makes the SKU known to the store at this price (an ENTITLED item unless typed otherwise). */
	public static void setItemPrice(String sku, String price) {
		setItemPrice(sku, price, null);
	}

	/** For tests: makes the SKU known to the store at this price and of this type. */
	public static synchronized void setItemPrice(String sku, String price, Item.ItemType type) {
		prices.put(sku, price);
		if (type != null) {
			types.put(sku, type);
		}
	}

	/** For tests: the user now owns the SKU; purchase updates list its receipt from now on. */
	public static synchronized void markOwned(String sku, Item.ItemType type) {
		if (owned.containsKey(sku)) {
			return;
		}
		types.put(sku, type);
		SubscriptionPeriod period = type == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date(), null) : null;
		owned.put(sku, new Receipt(sku, type, "standin-token-" + UUID.randomUUID(), period));
	}

	/** For tests: forgets prices, owned SKUs and the registered observer. */
	public static void reset() {
		synchronized (StandInStore.class) {
			prices.clear();
			types.clear();
			owned.clear();
		}
		PurchasingManager.forgetObserver();
	}

	static synchronized Item item(String sku) {
		String price = prices.get(sku);
		if (price == null) {
			return null;
		}
		Item.ItemType type = types.containsKey(sku) ? types.get(sku) : Item.ItemType.ENTITLED;
		return new Item(sku, price, type, sku, "");
	}

	static synchronized boolean isOwned(String sku) {
		return owned.containsKey(sku);
	}

	/** Receipts in the order the SKUs were marked owned, from the given position on. */
	static synchronized List<Receipt> receiptsFrom(int position) {
		List<Receipt> all = new ArrayList<Receipt>(owned.values());
		return position >= all.size() ? new ArrayList<Receipt>() : all.subList(position, all.size());
	}
}
