/*
 * Unlike the BugSense library, whose setup installs a handler that reports crashes, setup here
 * only writes a log line.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service's handler, which no registry serves. It logs the setup
 * and sends nothing.
 */
public class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";

	public static void setup(Context context, String apiKey) {
		Log.i(TAG, "setup " + context.getClass().getSimpleName() + " " + apiKey);
	}
}
