// Stand-in for Facebook's app-events logger (ad measurement, not rebuilt): it keeps whether the
// app is active.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	public static boolean active = false;

	/**
	 * Only sets the flag here; Facebook's SDK also logs an app-activation event.
	 */
	public static void activateApp(Context context) {
		active = true;
	}

	public static void deactivateApp(Context context) {
		active = false;
	}
}
