/*
 * Stand-in for Unity's UnityPlayer, not a rebuild of it: it holds the game's activity and logs each
 * message sent to Unity. A Unity project brings the real class.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static final String TAG = "UnityPlayer";

	/** Set by the game's activity. */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		// Only logs; Unity's class passes the message to the engine.
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " \"" + message + "\"");
	}
}
