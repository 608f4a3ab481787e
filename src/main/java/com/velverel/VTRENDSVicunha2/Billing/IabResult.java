package com.velverel.VTRENDSVicunha2.Billing;

/**
 * Result of an in-app billing operation: the billing response code and a message.
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		// Only code 0 is success; the helper's negative codes and the service's positive ones are
		// failures.
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// Shows only the message, not the code.
		return "IabResult: " + message;
	}
}
