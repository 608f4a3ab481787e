// Stand-in for com.amazon.inapp.purchasing.PurchaseUpdatesResponse (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: the answer to PurchasingManager.initiatePurchaseUpdatesRequest(Offset).
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {

	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Offset offset;
	private final boolean more;

	public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset,
			boolean more) {
		this.status = status;
		this.receipts = receipts;
		this.offset = offset;
		this.more = more;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	/** The offset to pass to the next request to get only later updates. */
	public Offset getOffset() {
		return offset;
	}

	public boolean isMore() {
		return more;
	}
}
