/*
 * Checks that ForceSleepActivity's screen-timeout calls take seconds and return the setting's
 * value from before the call. It also checks that they only ever shorten the timeout, and that the
 * reset puts back the value held before the first change.
 */
package com.brasavik.forcedevicesleep;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceSleepActivityTest
{
	@Test
	public void shortensTheScreenTimeoutNeverLengthensItAndRestoresIt()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
		ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
		// Robolectric's settings hold no timeout, so the test sets one minute to start from.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);

		assertEquals(60000, ForceSleepActivity.SetScreenTimeOutDelay(30));
		assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
		// 45 s would be longer than the 30 s now set, so nothing changes.
		assertEquals(30000, ForceSleepActivity.SetScreenTimeOutDelay(45));
		assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
		ForceSleepActivity.ResetScreenTimeOutDelay();
		assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));

		// After the reset, 90 s is again longer than the restored minute.
		assertEquals(60000, ForceSleepActivity.SetScreenTimeOutDelay(90));
		assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
	}
}
