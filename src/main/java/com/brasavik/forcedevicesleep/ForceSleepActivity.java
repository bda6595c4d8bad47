package com.brasavik.forcedevicesleep;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ForceSleepActivity {


	private static int defaultSleepTime = -1;
	private static boolean defaultSleepTimeSaved = false;
	static private ContentResolver contentResolver;


	/**
	 * Shortens the system screen timeout to the given number of seconds, but never lengthens it.
	 * Returns the previous timeout in milliseconds. Writing this setting needs WRITE_SETTINGS
	 * permission.
	 */
	public static int SetScreenTimeOutDelay(int delayInSecond)
	{
		if(BuildConfig.DEBUG) Log.d("ForceSleepActivity", "SetScreenTimeOutDelay");
		contentResolver = UnityPlayer.currentActivity.getApplicationContext().getContentResolver();

		int sleepTime = GetTimeOutDelay();

		// Only the first call before a reset saves the user's timeout, so a second call does not
		// save the already shortened one.
		if(!defaultSleepTimeSaved)
		{
			defaultSleepTime = sleepTime;
			defaultSleepTimeSaved = true;
		}

		// For example, 30 s gives 30000 ms.
		int delay = 1000 * delayInSecond;

		if(sleepTime < 0 || delay < sleepTime)
		{
			SetTimeOutDelay(delay);
		}

		return sleepTime;
	}

	public static void ResetScreenTimeOutDelay()
	{
		// Restores the value saved by the first SetScreenTimeOutDelay since the last reset. If that
		// was never called, it writes -1 with a null resolver.
		SetTimeOutDelay(defaultSleepTime);
		defaultSleepTimeSaved = false;
	}

	private static void SetTimeOutDelay(int delay)
	{

		if(BuildConfig.DEBUG) Log.d("ForceSleepActivity", "set sleep time to " + delay);

		Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, delay);

	}

	private static int GetTimeOutDelay()
	{
		return Settings.System.getInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 0);
	}

}
