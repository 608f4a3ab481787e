// Stand-in for com.amazon.inapp.purchasing.ResponseReceiver (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: the manifest names this receiver; the stand-in store answers without broadcasts.
package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResponseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
