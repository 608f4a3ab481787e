/*
 * Every call past startSetup depends on the state set when the service connects: mService and
 * mSetupDone gate all service calls through verificarConfigurado, and mSubscriptionsSupported
 * decides whether subscriptions are read or can be bought. Inventory queries run on a background
 * thread and report on the main thread. Price and SKU lookups are synchronous calls on the
 * caller's thread. A purchase is split in two steps: launchPurchaseFlow stores the request code
 * and listener, and handleActivityResult consumes them once.
 */
package com.velverel.VTRENDSVicunha2.Billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the Play Store's billing service (API version 3): binds the service, reads
 * prices and owned items, and starts a purchase. A purchase counts only when its signature checks
 * against the public key given to the constructor.
 */
public class IabHelper {
	/**
	 * Response codes from the billing service; anything other than zero is a failure for
	 * IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// Erros do proprio helper (negativos, fora dos codigos do servico)
	public static final int ERRO_REMOTO = -1001;
	public static final int ERRO_RESPOSTA = -1002;
	public static final int ERRO_ASSINATURA = -1003;
	public static final int ERRO_CANCELADO = -1005;
	public static final int ERRO_SUBS_NAO_SUPORTADA = -1009;

	/**
	 * Item type strings sent to the service; they pick in-app items or subscriptions in every
	 * query.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Billing API version passed on each service call.
	 */
	private static final int API = 3;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/**
	 * Holds the application context, not the caller's, so the helper does not keep an activity
	 * alive.
	 */
	Context mContext;
	String mSignatureBase64;

	/**
	 * Null until onServiceConnected runs, and null again after a disconnect.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * True only after verificarSuporte succeeds on connection, and cleared on disconnect.
	 */
	boolean mSetupDone = false;
	/**
	 * Set during setup; subscriptions are read in inventory queries and can be bought only when
	 * this is true.
	 */
	boolean mSubscriptionsSupported = false;

	// Compra em andamento
	int mRequestCode;
	/**
	 * Non-null only between launchPurchaseFlow storing it and handleActivityResult clearing it; a
	 * second launch before the answer replaces the first listener.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Binds the store's billing service; the listener hears whether billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection callbacks arrive on the main thread, so the support check below makes its
		// service calls there before the listener hears the result.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, later calls throw IllegalStateException until the service
				// connects again.
				mService = null;
				mSetupDone = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult resultado = verificarSuporte();
				mSetupDone = resultado.isSuccess();
				if (listener != null)
					listener.onIabSetupFinished(resultado);
			}
		};

		// So liga se a loja instalada tem o servico
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricts the bind to the Play Store package, so no other app's service with the same
		// action is bound.
		intent.setPackage("com.android.vending");
		List<ResolveInfo> servicos = mContext.getPackageManager().queryIntentServices(intent, 0);
		boolean ligado = false;
		if (servicos != null && !servicos.isEmpty()) {
			// Binds the first match by an explicit component.
			ServiceInfo servico = servicos.get(0).serviceInfo;
			intent.setComponent(new ComponentName(servico.packageName, servico.name));
			try {
				ligado = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				LogTab.w(Constants.getLoggerName(), "Sem permissao para o servico de billing", e);
			}
		}
		// Covers no matching service, bindService returning false, and a SecurityException; in
		// these cases the listener hears that billing is unavailable.
		if (!ligado && listener != null)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
	}

	private IabResult verificarSuporte() {
		if (mService == null)
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		try {
			String pacote = mContext.getPackageName();
			// In-app support is required; any other answer fails setup with the service's own
			// code.
			int resposta = mService.isBillingSupported(API, pacote, ITEM_TYPE_INAPP);
			if (resposta != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(resposta, "Billing v3 not supported (response " + resposta + ").");
			// Subscription support is optional: a non-OK answer only leaves the flag false, and
			// setup still succeeds.
			mSubscriptionsSupported = mService.isBillingSupported(API, pacote, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		} catch (RemoteException e) {
			// A remote failure leaves mSetupDone false, so later calls throw.
			return new IabResult(ERRO_REMOTO, "RemoteException while setting up in-app billing.");
		}
	}

	/**
	 * The precondition for every service call, thrown as an unchecked exception before the service
	 * is touched.
	 */
	private void verificarConfigurado(String operacao) {
		if (!mSetupDone || mService == null)
			throw new IllegalStateException("IabHelper nao configurado: " + operacao);
	}

	/**
	 * Reads the owned items (in-app and, when supported, subscriptions) on a background thread and
	 * hands the inventory to the listener on the main thread. Items whose signature fails are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Throws on the caller's thread, before any thread starts.
		verificarConfigurado("queryInventory");
		// The handler is bound to the main looper, so the listener runs on the main thread
		// whatever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult r;
				try {
					// Subscriptions are read only when the in-app read succeeded and subscriptions
					// are supported; otherwise the result carries the in-app code and
					// subscriptions stay unread.
					int resposta = lerCompras(inv, ITEM_TYPE_INAPP);
					if (resposta == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported)
						resposta = lerCompras(inv, ITEM_TYPE_SUBS);
					r = new IabResult(resposta, resposta == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful."
							: "Error refreshing inventory (response " + resposta + ").");
				} catch (RemoteException e) {
					r = new IabResult(ERRO_REMOTO, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					r = new IabResult(ERRO_RESPOSTA, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult resultado = r;
				// The inventory is handed over even on failure and may hold purchases from pages
				// read before the error.
				if (listener != null)
					handler.post(new Runnable() {
						public void run() {
							listener.onQueryInventoryFinished(resultado, inv);
						}
					});
			}
		}, "IabHelper inventario").start();
	}

	/**
	 * Pages through purchases: the first call sends a null token, and each page's continuation
	 * token drives the next call until it is null or empty. A failing page returns its code at
	 * once, keeping the purchases added from earlier pages.
	 */
	private int lerCompras(Inventory inv, String tipo) throws RemoteException, JSONException {
		String continuacao = null;
		do {
			Bundle b = mService.getPurchases(API, mContext.getPackageName(), tipo, continuacao);
			int resposta = codigoResposta(b);
			if (resposta != BILLING_RESPONSE_RESULT_OK)
				return resposta;
			ArrayList<String> dados = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> assinaturas = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures are paired by index, so missing or unequal lists make the whole
			// read an error.
			if (dados == null || assinaturas == null || dados.size() != assinaturas.size())
				return ERRO_RESPOSTA;
			for (int i = 0; i < dados.size(); i++) {
				// A purchase whose signature fails is skipped, but the loop goes on and the read
				// still returns OK.
				if (verificar(mSignatureBase64, dados.get(i), assinaturas.get(i)))
					inv.addPurchase(new Purchase(dados.get(i)));
				else
					LogTab.w(Constants.getLoggerName(), "Compra com assinatura invalida ignorada: " + dados.get(i));
			}
			continuacao = b.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continuacao));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** The store's price for the SKU (in-app or subscription), or null when the store does not know it. */
	public String getPrices(String sku, boolean isInApp) throws Exception {
		// Null details give a null price; details without a price make getString throw a
		// JSONException.
		JSONObject detalhes = detalhes(sku, isInApp ? ITEM_TYPE_INAPP : ITEM_TYPE_SUBS);
		return detalhes == null ? null : detalhes.getString("price");
	}

	/** Whether the store knows a subscription with this SKU. */
	public boolean getSubExist(String sku) throws Exception {
		return detalhes(sku, ITEM_TYPE_SUBS) != null;
	}

	/**
	 * Asks for one SKU synchronously on the caller's thread, after the setup check.
	 */
	private JSONObject detalhes(String sku, String tipo) throws RemoteException, JSONException {
		verificarConfigurado("getSkuDetails");
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		Bundle pedido = new Bundle();
		pedido.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle b = mService.getSkuDetails(API, mContext.getPackageName(), tipo, pedido);
		int resposta = codigoResposta(b);
		ArrayList<String> lista = b.getStringArrayList("DETAILS_LIST");
		// A failing code or a missing list is logged and gives null, the same as an unknown SKU.
		if (resposta != BILLING_RESPONSE_RESULT_OK || lista == null) {
			LogTab.w(Constants.getLoggerName(), "Detalhes de " + sku + " indisponiveis (" + resposta + ")");
			return null;
		}
		// Only the entry whose productId equals the SKU exactly counts; with no match the result
		// is null.
		for (String item : lista) {
			JSONObject o = new JSONObject(item);
			if (sku.equals(o.optString("productId")))
				return o;
		}
		return null;
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	/**
	 * Asks the store for the purchase screen and opens it; the answer comes through
	 * handleActivityResult. When the store refuses, the listener hears it at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws Exception {
		verificarConfigurado("launchPurchaseFlow");
		// Unsupported subscriptions are reported to the listener with a null purchase, without
		// calling the service or throwing.
		if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(ERRO_SUBS_NAO_SUPORTADA, "Subscriptions are not available."), null);
			return;
		}
		// extraData goes to the store as the developer payload, which comes back in the purchase
		// JSON that Purchase reads.
		Bundle b = mService.getBuyIntent(API, mContext.getPackageName(), sku, itemType, extraData);
		int resposta = codigoResposta(b);
		if (resposta != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(resposta, "Unable to buy item " + sku + " (response " + resposta + ")."), null);
			return;
		}
		PendingIntent pendente = b.getParcelable("BUY_INTENT");
		// Stored only after the store grants a buy intent, so a refused request leaves any earlier
		// pending purchase untouched.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		// The answer arrives in the activity's onActivityResult, which has to pass its arguments
		// to handleActivityResult.
		act.startIntentSenderForResult(pendente.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	/** Handles the purchase screen's answer; false when the result is not of a purchase in progress. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// With another request code, or no purchase pending, it returns false and leaves the
		// result to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener is called, so a repeated result with the same code returns
		// false.
		mPurchaseListener = null;

		IabResult resultado = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		Purchase compra = null;
		// Checks run in order (cancel, missing data, response code, signature, parse), and the
		// first failure becomes the result; the purchase stays null on every failure.
		if (resultCode != Activity.RESULT_OK) {
			resultado = new IabResult(ERRO_CANCELADO, "Purchase canceled.");
		} else if (data == null) {
			resultado = new IabResult(ERRO_RESPOSTA, "Null data in purchase result.");
		} else {
			// A result without a response code counts as OK.
			int resposta = codigoResposta(data.getExtras());
			String dados = data.getStringExtra(PURCHASE_DATA);
			String assinatura = data.getStringExtra(DATA_SIGNATURE);
			if (resposta != BILLING_RESPONSE_RESULT_OK) {
				resultado = new IabResult(resposta, "Problem purchasing item (response " + resposta + ").");
			} else if (!verificar(mSignatureBase64, dados, assinatura)) {
				resultado = new IabResult(ERRO_ASSINATURA, "Signature verification failed.");
			} else {
				try {
					compra = new Purchase(dados);
				} catch (JSONException e) {
					resultado = new IabResult(ERRO_RESPOSTA, "Failed to parse purchase data.");
				}
			}
		}
		listener.onIabPurchaseFinished(resultado, compra);
		return true;
	}

	/**
	 * A missing bundle or key gives OK and a Number gives its int value. Anything else gives
	 * ERRO_RESPOSTA: an Integer 7 yields 7, while the String "0" yields -1002.
	 */
	private static int codigoResposta(Bundle b) {
		Object codigo = b == null ? null : b.get(RESPONSE_CODE);
		if (codigo == null)
			return BILLING_RESPONSE_RESULT_OK;
		return codigo instanceof Number ? ((Number) codigo).intValue() : ERRO_RESPOSTA;
	}

	/** Checks the purchase data's SHA1withRSA signature against the base64 X.509 public key. */
	static boolean verificar(String chave, String dados, String assinatura) {
		// An empty key, data or signature fails without any crypto work.
		if (TextUtils.isEmpty(chave) || TextUtils.isEmpty(dados) || TextUtils.isEmpty(assinatura))
			return false;
		try {
			// The key string is base64 text of the X.509-encoded RSA public key.
			PublicKey publica = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(chave.getBytes("UTF-8"))));
			Signature verificador = Signature.getInstance("SHA1withRSA");
			verificador.initVerify(publica);
			verificador.update(dados.getBytes("UTF-8"));
			return verificador.verify(Base64.decode(assinatura.getBytes("UTF-8")));
		} catch (Exception e) {
			LogTab.w(Constants.getLoggerName(), "Falha ao verificar assinatura da compra", e);
			return false;
		}
	}
}
