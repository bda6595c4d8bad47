/*
 * Shows the video in a TextureView on API 14 and later. initialize adds a full-size container
 * holding a white backing view and a TextureView sized and placed by ViewUtil against the real
 * screen size. When the texture becomes available, a Surface is created and the listener's onReady
 * fires. attachMediaPlayer then routes the player's output to that Surface. animateOut fades the
 * whole container and passes the animation's end to the listener, and dispose removes the views
 * and releases the Surface.
 */
package com.brasavik.viewmanagers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.brasavik.UnityViewManager;
import com.unity3d.player.UnityPlayer;

public class Android4ViewManager
	implements  TextureView.SurfaceTextureListener, Animation.AnimationListener, IViewManager
{
	TextureView textureView;
	Surface surface;

	FrameLayout mainContainer;
	View container;
	
	ViewManagerListener listener;
	
	public void initialize(int _width, int _height)
	{
		Log.v("VideoPlayerActivity","Android4ViewManager.initialize size: " + _width + "x" + _height);
		FrameLayout unityView = UnityViewManager.GetUnityContentView();

		Point size = new Point(_width, _height);
		Point position  = new Point(0,0);
		
		// Scales the size to the full screen width and centres it, for example 1280x720 on a
		// 1920x1200 screen becomes 1920x1080 at (0,60).
		FitSizeToScreen(size, position, UnityPlayer.currentActivity);
		
		
	textureView = new TextureView(unityView.getContext());
	textureView.setSurfaceTextureListener(this);
	textureView.setBackgroundColor(Color.WHITE);
	textureView.setDrawingCacheBackgroundColor(Color.WHITE);
	
	mainContainer = new FrameLayout(unityView.getContext());
	// Added as the last child of the Unity content view, so it draws over Unity's own content.
	unityView.addView(mainContainer,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	
	unityView.setBackgroundColor(Color.WHITE);
	
	container = new FrameLayout(unityView.getContext());
	container.setBackgroundColor(Color.WHITE);
	

	container.setFocusable(false);
	mainContainer.addView(container, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	
	container.setY(0);
	
	textureView.setX(position.x);
	textureView.setY(position.y);
	
	
	textureView.setFocusable(false);


	// Added after the white container, so the video draws above it at the fitted size.
	mainContainer.addView(textureView, size.x, size.y);
		
	}
	
	public void FitSizeToScreen(Point size, Point position, Activity activity)
	{
		Point screenSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
		ViewUtil.FitSizeToScreen(size, position, screenSize);
	}
	
	
    @Override
	public void onSurfaceTextureAvailable(SurfaceTexture tex, int width, int height)
	{
		Log.v("VideoPlayerActivity","Android4ViewManager.onSurfaceTextureAvailable " + tex);
		
		// The Surface is kept until dispose. attachMediaPlayer depends on this step having run
		// first, which holds because initMediaPlayer runs from onReady.
		surface = new Surface(tex);
		if(listener != null)
		{
			listener.onReady();
		}
	}
		
    public void attachMediaPlayer(MediaPlayer mediaPlayer)
    {
    	Log.v("VideoPlayerActivity","Android4ViewManager.attachMediaPlayer " + mediaPlayer);

		mediaPlayer.setSurface(surface);

    }
    
    @Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning false leaves releasing the SurfaceTexture to the application rather than to
		// the TextureView.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}

	public void animateOut(int animationTime)
	{
		// After dispose textureView is null, so neither an animation nor an end callback happens.
		if(textureView != null)
		{
			Log.v("VideoPlayerActivity","Android4ViewManager.animateOut ");
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			       animation.setDuration(animationTime);
			       animation.setAnimationListener(this);
			       // fillAfter keeps alpha at 0 after the fade, so the video stays hidden until
			       // dispose.
			       animation.setFillAfter(true);
			       mainContainer.startAnimation(animation);
		}
	}

	@Override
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
	public void onAnimationStart(Animation animation){}

	@Override
	public void dispose()
	{
		Log.v("VideoPlayerActivity","Android4ViewManager.dispose");

		if(textureView != null)
		{

			 ((ViewManager)textureView.getParent()).removeView(textureView);
			((ViewManager)container.getParent()).removeView(container);
			// Detaching the listener stops further texture callbacks and so further onReady calls.
			textureView.setSurfaceTextureListener(null);
			textureView = null;
		}
		
		if(surface != null)
		{
			surface.release();
		}
		listener = null;
	}
}
