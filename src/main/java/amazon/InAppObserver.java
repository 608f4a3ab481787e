package amazon;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

/**
 * Amazon in-app purchasing answers for the catalogue: the user, the subscription's SKU and price,
 * the items the user owns (each unlocks its edition or the subscription) and the outcome of a
 * purchase.
 */
public class InAppObserver extends BasePurchasingObserver {

	/**
	 * The activity is kept to hand the user, the catalogue refresh and each unlocked edition back
	 * to the screen.
	 */
	private final BancaActivity activity;

	public InAppObserver(BancaActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		LogTab.i(Constants.getLoggerName(), "Amazon IAP disponivel, sandbox: " + isSandboxMode);
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		// Only a successful request sets the user; any other status leaves the previous one in
		// place.
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
			activity.setCurrentUser(response.getUserId());
		else
			LogTab.w(Constants.getLoggerName(), "Amazon: usuario nao identificado");
	}

	/** The subscription's SKU counts only when the store knows it; its price then shows in the drawer. */
	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		// Only FAILED stops here, so a partly successful answer still reads the items that did
		// come back.
		if (response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
			LogTab.w(Constants.getLoggerName(), "Amazon: falha ao consultar itens");
			return;
		}
		PublicacaoManager pm = PublicacaoManager.getInstance(true);
		Item sub = response.getItemData().get(pm.getSubscriptionName());
		// Set on every answer, so an SKU the store stops knowing turns the flag off again.
		PublicacaoManager.setHasIDamazonIAP(sub != null);
		if (sub != null)
			pm.setValorSubscriptionLocale(sub.getPrice());
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			LogTab.w(Constants.getLoggerName(), "Amazon: falha ao consultar compras");
			return;
		}
		for (Receipt receipt : response.getReceipts())
			liberar(receipt);
		// Receipts come in pages; the next page is asked from the returned offset and ends up in
		// this same method.
		if (response.isMore())
			PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		// The request id leaves the pending map on every outcome; the SKU is only used in the log.
		String sku = activity.getRequestIds().remove(response.getRequestId());
		switch (response.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			liberar(response.getReceipt());
			break;
		case ALREADY_ENTITLED:
			// Ja comprado: as compras do usuario trazem o recibo
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
			break;
		default:
			LogTab.w(Constants.getLoggerName(), "Amazon: compra " + (sku == null ? response.getRequestId() : sku)
					+ " nao concluida: " + response.getPurchaseRequestStatus());
		}
	}

	/** A running subscription unlocks every edition; an edition bought for the first time starts its download. */
	private void liberar(Receipt receipt) {
		if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
			// A period with an end date is skipped, so only an open-ended subscription period
			// unlocks.
			if (receipt.getSubscriptionPeriod() != null && receipt.getSubscriptionPeriod().getEndDate() != null)
				return;
			PublicacaoManager.getInstance(true).setJaAssinadoSubscription(true);
			activity.update();
		} else {
			Edicao e = PublicacaoManager.getInstance(true).findEdicao(receipt.getSku());
			// An SKU with no matching edition is ignored. The flag is read before updateEdComprada
			// runs, so it reflects the state before this receipt.
			if (e != null)
				activity.updateEdComprada(e, !e.jaComprado(activity));
		}
	}
}
