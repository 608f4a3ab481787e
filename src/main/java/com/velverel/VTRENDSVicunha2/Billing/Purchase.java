package com.velverel.VTRENDSVicunha2.Billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, built from the purchase JSON the store returns.
 */
public class Purchase {
	String itemType;
	String sku;
	String developerPayload;
	String orderId;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.sku = o.optString("productId");
		this.developerPayload = o.optString("developerPayload");
		this.orderId = o.optString("orderId");
		this.token = o.optString("purchaseToken");
		this.signature = signature;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
