package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service, which no package registry serves: the members the
 * app calls, each logging the session or event it would have sent.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static String sUserId;

	private FlurryAgent() {
	}

	/**
	 * The API key is ignored and nothing is sent, unlike Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started: " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended: " + context.getClass().getName());
	}

	public static void setUserId(String userId) {
		sUserId = userId;
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event: " + event + " user: " + sUserId);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, "event: " + event + " " + parameters + " user: " + sUserId);
	}
}
