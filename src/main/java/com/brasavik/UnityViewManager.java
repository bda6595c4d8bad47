/*
 * Returns the Unity activity's content FrameLayout, the parent that both video view managers add
 * their views to.
 */
package com.brasavik;

import android.app.Activity;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class UnityViewManager {

	static public FrameLayout GetUnityContentView()
    {
 		Activity unityActivity = UnityPlayer.currentActivity;
		return unityActivity
				.getWindow().getDecorView()
				.findViewById(android.R.id.content);
    }

}
