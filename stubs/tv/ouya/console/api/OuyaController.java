package tv.ouya.console.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the OUYA console SDK (a device, not served by any registry): only the
 * initialisation the app calls, which notes that it ran.
 */
public final class OuyaController {

	private OuyaController() {
	}

	public static void init(Context context) {
		Log.i("OuyaController", "initialized for " + context.getPackageName());
	}
}
