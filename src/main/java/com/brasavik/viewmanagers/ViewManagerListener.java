/*
 * Callbacks from a view manager: the surface is ready for the player, and the fade has finished.
 */
package com.brasavik.viewmanagers;

public interface ViewManagerListener 
{
	void onReady();
	void onAnimationEnd();
}
