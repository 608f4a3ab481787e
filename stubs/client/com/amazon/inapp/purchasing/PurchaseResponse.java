// Stand-in for com.amazon.inapp.purchasing.PurchaseResponse (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: the answer to PurchasingManager.initiatePurchaseRequest(String).
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/** Null unless the status is SUCCESSFUL. */
	public Receipt getReceipt() {
		return receipt;
	}
}
