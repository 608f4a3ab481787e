// Stand-in for com.amazon.inapp.purchasing.GetUserIdResponse (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: the answer to PurchasingManager.initiateGetUserIdRequest().
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final GetUserIdRequestStatus status;
	private final String userId;

	public GetUserIdResponse(GetUserIdRequestStatus status, String userId) {
		this.status = status;
		this.userId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
