/*
 * Asks AccountManager for accounts of type com.google and returns the first one's name, which
 * callers take as the user's email.
 */
package com.boxitsoft;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads the email of the device's Google account.
 */
public class UserEmailFetcher {

	/**
	 * The first account of type com.google, or null when the device holds none.
	 */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
