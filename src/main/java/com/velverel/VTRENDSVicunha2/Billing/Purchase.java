package com.velverel.VTRENDSVicunha2.Billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, built from the purchase JSON the store returns.
 */
public class Purchase {
	String sku;
	String developerPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives "" for a missing field, so sku and payload are never null; only
		// malformed JSON throws.
		this.sku = o.optString("productId");
		this.developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
