// Stand-in for Google's sign-in helper activity (a sign-in service, not served): it signs in
// through the GoogleApiClient stand-in and tells the subclass how that went.
package com.google.example.games.basegameutils;

import android.os.Bundle;

import com.cytelor.marmalade.LoaderActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends LoaderActivity {
	private int mRequestedClients = 0;
	private GoogleApiClient mClient = null;

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mRequestedClients != 0)
			mClient = new GoogleApiClient(this);
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient != null && mClient.isConnected();
	}

	/**
	 * Signs in synchronously and calls back before returning; Google's helper connects
	 * asynchronously and may show a sign-in screen.
	 */
	public void beginUserInitiatedSignIn() {
		if (mClient != null && mClient.connect())
			onSignInSucceeded();
		else
			onSignInFailed();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
