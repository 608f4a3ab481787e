package amazon;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;

/**
 * Amazon in-app purchasing observer for the catalogue. The purchasing callbacks are a later change.
 */
public class InAppObserver extends BasePurchasingObserver {

	private final BancaActivity activity;

	public InAppObserver(BancaActivity activity) {
		super(activity);
		this.activity = activity;
	}
}
