// Stand-in only (no counterpart in Amazon in-app purchasing v1): the state of the Amazon store app that the
// PurchasingManager stand-in plays. It knows the catalogue's SKUs and prices (stubs/data/loja/catalogo.json:
// "inapp" SKUs are ENTITLED, "subs" SUBSCRIPTION), owns nothing until a test marks a SKU
// owned, and never takes a payment.
package com.amazon.inapp.purchasing;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {

	public static final String USER_ID = "standin-user";

	private static final Map<String, String> prices = new HashMap<String, String>();
	private static final Map<String, Item.ItemType> types = new HashMap<String, Item.ItemType>();
	private static final Map<String, Receipt> owned = new LinkedHashMap<String, Receipt>();

	static {
		loadCatalogue();
	}

	private StandInStore() {
	}

	private static void loadCatalogue() {
		File file = new File(System.getProperty("standin.data", "stubs/data"), "loja/catalogo.json");
		try {
			JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> kinds = catalogue.keys(); kinds.hasNext();) {
				String kind = kinds.next();
				JSONObject skus = catalogue.getJSONObject(kind);
				for (Iterator<String> it = skus.keys(); it.hasNext();) {
					String sku = it.next();
					setItemPrice(sku, skus.getString(sku), "subs".equals(kind) ? Item.ItemType.SUBSCRIPTION : Item.ItemType.ENTITLED);
				}
			}
		} catch (Exception e) {
			Log.w("StandInStore", "No catalogue at " + file, e);
		}
	}

	/** Makes the SKU known to the store at this price and of this type. */
	private static synchronized void setItemPrice(String sku, String price, Item.ItemType type) {
		prices.put(sku, price);
		types.put(sku, type);
	}

	/** For tests: the user now owns the SKU; purchase updates list its receipt from now on. */
	public static synchronized void markOwned(String sku, Item.ItemType type) {
		if (owned.containsKey(sku)) {
			return;
		}
		types.put(sku, type);
		SubscriptionPeriod period = type == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(null) : null;
		owned.put(sku, new Receipt(sku, type, period));
	}

	/** For tests: back to the catalogue's prices, with nothing owned and no registered observer. */
	public static void reset() {
		synchronized (StandInStore.class) {
			prices.clear();
			types.clear();
			owned.clear();
			loadCatalogue();
		}
		PurchasingManager.forgetObserver();
	}

	static synchronized Item item(String sku) {
		String price = prices.get(sku);
		if (price == null) {
			return null;
		}
		Item.ItemType type = types.containsKey(sku) ? types.get(sku) : Item.ItemType.ENTITLED;
		return new Item(sku, price, type);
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
