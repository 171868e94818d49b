package com.android.internal.policy;

import android.content.Context;
import android.view.Window;

/**
 * Stand-in for the hidden platform class PolicyManager, which SDK 35 no longer has: its window
 * factory hands on to the platform's own window class.
 */
public final class PolicyManager {

	private PolicyManager() {
	}

	public static Window makeNewWindow(Context context) {
		return new PhoneWindow(context);
	}
}
