/*
 * Scales a size to the screen width, keeping its aspect ratio, and centres it: 1280x720 on
 * 1920x1200 becomes 1920x1080 at (0,60).
 */
package com.brasavik.viewmanagers;

import android.graphics.Point;

public class ViewUtil {

	public static void FitSizeToScreen(Point size, Point position, Point screenSize)
	{
		float ratio = (float) size.y / size.x;
		size.x =  screenSize.x;
		size.y = (int) (size.x * ratio);
		position.x = screenSize.x/2 - size.x / 2;
		position.y = screenSize.y/2 - size.y / 2;
	}
}
