/*
 * Asks PackageManager for the com.google.android.gms package and caches the outcome in a static
 * flag. canUseServices reports false until checkAvaiability has been called.
 */
package com.bx.googleplayservices;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds out whether Google Play services is on the device and keeps the answer.
 */
public class Utils {
	private static boolean _canUseServices = false;

	public static void checkAvaiability(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			_canUseServices = true;
		} catch (PackageManager.NameNotFoundException e) {
			_canUseServices = false;
		}
	}

	public static boolean canUseServices() {
		return _canUseServices;
	}
}
