/*
 * Shows the video on devices before API 14 through a SurfaceView drawn on top of the window.
 * initialize adds a zero-size SurfaceView, then a white screen-sized container, then the video
 * SurfaceView centred at a size fitted to the screen width. Each surfaceChanged stores the holder
 * and calls onReady, and attachMediaPlayer hands that holder to the player. animateOut runs an
 * animation on the video view so its end can be reported to the listener. dispose unregisters the
 * callback and removes all three views.
 */
package com.brasavik.viewmanagers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brasavik.UnityViewManager;
import com.unity3d.player.UnityPlayer;

public class AndroidPre4ViewManager 
	implements SurfaceHolder.Callback, Animation.AnimationListener, IViewManager
{
	SurfaceView surfaceView;
	SurfaceView trueBlackScreen;
	SurfaceHolder holder;
	FrameLayout container;
	RelativeLayout layout;
	ViewManagerListener listener;
	int height;
	
	public void initialize(int _width, int _height) 
	{
		Log.v("VideoPlayerActivity","AndroidPre4ViewManager.initialize " + _width + "x" + _height);
		FrameLayout unityView = UnityViewManager.GetUnityContentView();
		
		// zero-sized surface view added to the unity content view
		trueBlackScreen = new SurfaceView(unityView.getContext());
		unityView.addView(trueBlackScreen,0,0 );
		
		
		
		height = _height;
		
		Point size = new Point(_width, _height);
		Point position  = new Point(0,0);
		// Uses the display metrics size, for example 800x480 with a 640x360 video gives an 800x450
		// video view.
		Point screenSize = GetScreenSize(UnityPlayer.currentActivity);
		ViewUtil.FitSizeToScreen(size, position, screenSize);
		
		
		surfaceView = new SurfaceView(unityView.getContext());
		// Push-buffer type is the surface type older Android versions need for a MediaPlayer to
		// draw into.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(this);
		// place the surface view on top of the unity view
	    surfaceView.setZOrderOnTop(true);
	    
	    // Only the fitted size is used here. Gravity.CENTER does the centring instead of the
	    // computed position.
	    FrameLayout.LayoutParams params =  new  FrameLayout.LayoutParams(size.x, size.y, Gravity.CENTER);
	    
	    // cover the unity view with a white screen-sized container
	    container = new FrameLayout(unityView.getContext());
	    container.setBackgroundColor(Color.WHITE);
	    // The white container is added before the video view, so it covers Unity behind the video.
	    unityView.addView(container,screenSize.x, screenSize.y);
	    
	    unityView.addView(surfaceView,params);
	}
	
    Point GetScreenSize(Activity activity)
    {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	Point screenSize = new Point();
    	screenSize.x = displaymetrics.widthPixels;
    	screenSize.y = displaymetrics.heightPixels;   
    	return screenSize;
    }

	public void surfaceChanged(SurfaceHolder _holder, int format, int width, int height) 
	{
		Log.v("VideoPlayerActivity","AndroidPre4ViewManager.surfaceChanged " + _holder);
		// The holder kept here is what attachMediaPlayer passes to setDisplay.
		holder = _holder;
		if(listener != null)
		{
			// Fires on every change, so a recreated surface makes the player re-run
			// initMediaPlayer, which resets and resumes from the saved position.
			listener.onReady();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	
    public void surfaceDestroyed(SurfaceHolder _holder) 
    {
    	Log.v("VideoPlayerActivity","AndroidPre4ViewManager.surfaceDestroyed " + _holder);
    	// The surface is gone, so onReady is not signalled here; surfaceChanged signals it again
    	// once a new surface comes.
    	holder = _holder;
	} 
    
    
   
	
    public void attachMediaPlayer(MediaPlayer mediaPlayer)
    {
    	Log.v("VideoPlayerActivity","AndroidPre4ViewManager.attachMediaPlayer " + holder);

    	// If no surfaceChanged has arrived yet, holder is still null.
    	mediaPlayer.setDisplay(holder);

    }

	public void animateOut(int animationTime)
	{
		if(surfaceView != null)
		{
			Log.v("VideoPlayerActivity","AndroidPre4ViewManager.animateOut ");
			// Alpha stays at 1 for the whole duration, so the video stays visible. After
			// animationTime ms, onAnimationEnd passes the end on to the listener.
			AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
			       animation.setDuration(animationTime);
			       animation.setAnimationListener(this);
			       animation.setFillAfter(true);
			       
			       surfaceView.startAnimation(animation);
		}
	}
	public void onAnimationEnd(Animation animation) 
	{
		if(listener != null)
		{
			listener.onAnimationEnd();
		}
	}
	
	public void setListener(ViewManagerListener _listener)
	{
		listener = _listener;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void dispose()
	{		
		if(surfaceView != null)
		{
				// The callback is removed first, so no surfaceChanged, and so no onReady, comes in
				// during teardown.
				surfaceView.getHolder().removeCallback(this);
			   ((ViewManager)container.getParent()).removeView(container);
			   ((ViewManager)surfaceView.getParent()).removeView(surfaceView);
			   ((ViewManager)trueBlackScreen.getParent()).removeView(trueBlackScreen);
			
			
			surfaceView = null;
			// The listener is cleared only inside this guard, so later animation ends are not
			// forwarded.
			listener = null;
		}
	}
}
