// Stand-in for the ImoTracking install-tracking SDK (not rebuilt): it keeps whether it was
// initialised.
package com.imosys.imotracking;

import android.content.Context;

public class ImoTrackingSdk {
	public static boolean initialised = false;

	public static void init(Context context) {
		initialised = true;
	}
}
