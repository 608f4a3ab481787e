// Stand-in for the Play Store app's in-app billing service (bound with the action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending), which no registry serves.
// It knows the catalogue's SKUs and prices (stubs/data/loja/catalogo.json: type -> SKU -> price), owns nothing
// until a test's own call marks an item owned, never takes a payment (a purchase is answered USER_CANCELED, with
// no buy intent) and holds no signing key: owned items come with an empty signature.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends Service {

	private static final String TAG = "StandInBillingService";
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4;

	/** type ("inapp" or "subs") -> SKU -> price */
	private static final Map<String, Map<String, String>> prices = new HashMap<String, Map<String, String>>();
	/** owned SKU -> type, in the order a test marked them */
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();

	static {
		File file = new File(System.getProperty("standin.data", "stubs/data"), "loja/catalogo.json");
		try {
			JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> types = catalogue.keys(); types.hasNext();) {
				String type = types.next();
				JSONObject skus = catalogue.getJSONObject(type);
				Map<String, String> ofType = new HashMap<String, String>();
				for (Iterator<String> it = skus.keys(); it.hasNext();) {
					String sku = it.next();
					ofType.put(sku, skus.getString(sku));
				}
				prices.put(type, ofType);
			}
		} catch (Exception e) {
			Log.w(TAG, "No catalogue at " + file, e);
		}
	}

	/** For tests: the user now owns the SKU (of type "inapp" or "subs"). */
	public static synchronized void markOwned(String sku, String type) {
		owned.put(sku, type);
	}

	/** For tests: the user owns nothing again. */
	public static synchronized void reset() {
		owned.clear();
	}

	private static synchronized String price(String type, String sku) {
		Map<String, String> ofType = prices.get(type);
		return ofType == null ? null : ofType.get(sku);
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (skus != null) {
				for (String sku : skus) {
					String price = price(type, sku);
					if (price != null)
						details.add(json("productId", sku, "type", type, "price", price, "title", sku, "description", ""));
				}
			}
			Bundle answer = answer(OK);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			return answer(price(type, sku) == null ? ITEM_UNAVAILABLE : USER_CANCELED);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// The continuation token is ignored and none is ever returned, so every owned item of
			// the type comes in one answer, unlike the Play service, which can page.
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (StandInBillingService.class) {
				for (Map.Entry<String, String> item : owned.entrySet()) {
					if (!item.getValue().equals(type))
						continue;
					items.add(item.getKey());
					data.add(json("orderId", "standin." + item.getKey(), "packageName", packageName, "productId",
							item.getKey(), "purchaseTime", "0", "purchaseState", "0", "developerPayload", "",
							"purchaseToken", "standin-token-" + item.getKey()));
					signatures.add("");
				}
			}
			Bundle answer = answer(OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}
	};

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	private static String json(String... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				o.put(keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
