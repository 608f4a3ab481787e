// Stand-in for com.amazon.inapp.purchasing.SubscriptionPeriod (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: when a subscription receipt ended (null while it runs).
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {

	private final Date endDate;

	public SubscriptionPeriod(Date endDate) {
		this.endDate = endDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
