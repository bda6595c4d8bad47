/*
 * Contract for a video view host: build views, attach a player, fade out, report to a listener,
 * and tear down.
 */
package com.brasavik.viewmanagers;

import android.media.MediaPlayer;

public interface IViewManager 
{
	void initialize(int _width, int _height);
    void attachMediaPlayer(MediaPlayer mediaPlayer);
	void animateOut(int animationTime);
	void setListener(ViewManagerListener _listener);
	void dispose();
}
