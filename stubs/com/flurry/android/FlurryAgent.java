// Stand-in for the Flurry analytics agent, which no registry serves in the form called here and
// whose server can't be reached: it records each session and event in the Android log instead.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	static final String TAG = "FlurryAgent";

	/**
	 * Ignores the context, which the real agent uses for the session.
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session start " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session end");
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
