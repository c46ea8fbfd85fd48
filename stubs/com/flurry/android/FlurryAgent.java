/*
 * Unlike the Flurry SDK, which records sessions and events and sends them to its service, every
 * call here only writes a log line.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics agent, whose served versions lack these members. Each call logs one
 * line and sends nothing.
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start " + context.getClass().getSimpleName() + " " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onPageView() {
		Log.i(TAG, "page view");
	}
}
