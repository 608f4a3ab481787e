package com.velverel.VTRENDSVicunha2.Billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases owned by the user, by sku.
 */
public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase p) {
		// Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
		purchases.put(p.getSku(), p);
	}
}
