/*
 * Checks FitSizeToScreen. A 1280x720 video on a 1920x1200 screen becomes 1920x1080 at y
 * (1200-1080)/2 = 60. On a 720x1280 screen it becomes 720x405 at y 438, from 437.5.
 */
package com.brasavik.viewmanagers;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;

public class ViewUtilTest
{
	@Test
	public void fitsTheWidthToTheScreenKeepsTheRatioAndCentres()
	{
		Point size = new Point(1280, 720);
		Point position = new Point();
		ViewUtil.FitSizeToScreen(size, position, new Point(1920, 1200));
		assertEquals(new Point(1920, 1080), size);
		assertEquals(new Point(0, 60), position);

		size = new Point(1280, 720);
		ViewUtil.FitSizeToScreen(size, position, new Point(720, 1280));
		assertEquals(new Point(720, 405), size);
		assertEquals(new Point(0, 438), position);
	}
}
