// Stand-in for Google Play services' client (a sign-in service, not served): it connects when
// the device holds a Google account, as the account picker would return it.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;

public class GoogleApiClient {
	private final Context mContext;
	private boolean mConnected = false;

	public GoogleApiClient(Context context) {
		mContext = context;
	}

	/**
	 * Connects at once and returns the outcome here; Google's GoogleApiClient.connect returns void
	 * and connects asynchronously.
	 */
	public boolean connect() {
		mConnected = AccountManager.get(mContext).getAccountsByType("com.google").length > 0;
		return mConnected;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
