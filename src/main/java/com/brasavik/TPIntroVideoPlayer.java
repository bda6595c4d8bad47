/*
 * Plays an intro video over the Unity view. Unity calls the static methods, and this class answers
 * through UnitySendMessage. Play stores its arguments in static fields and, on the UI thread,
 * replaces the single player instance. That instance picks a view manager by API level. When the
 * manager reports a ready surface, onReady opens the video's descriptor, attaches a MediaPlayer to
 * the surface and prepares it, and onPrepared seeks and starts playback. Normal completion, player
 * errors and failures to open the video all end in the same completion message. AnimateOut fades
 * the view and reports through the fade callback, and Dispose releases everything and sets state
 * back to UNINITIALIZED.
 */
package com.brasavik;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.brasavik.viewmanagers.Android4ViewManager;
import com.brasavik.viewmanagers.AndroidPre4ViewManager;
import com.brasavik.viewmanagers.IViewManager;
import com.brasavik.viewmanagers.ViewManagerListener;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class TPIntroVideoPlayer
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, ViewManagerListener
{
	public static final String TAG = "VideoPlayerActivity";
	
	enum State 
	{
		UNINITIALIZED,
		INITIALIZING,
		PLAYING
	}
	
	/**
	 * The one live instance. InternalPlay replaces it and Dispose clears it. The static Unity
	 * entry points reach the player and its view manager through it.
	 */
	static 	TPIntroVideoPlayer videoPlayer;
	/**
	 * Play sets INITIALIZING and onPrepared sets PLAYING. Only Dispose sets UNINITIALIZED again,
	 * so state stays PLAYING after the video completes. SeekTo acts only in PLAYING.
	 */
	static 	State state = State.UNINITIALIZED;
	static 	String gameObjectName;
	static 	String url;
	static 	boolean urlInOBB;
	static	String videoCompleteCallback;
	static 	String fadeCompleteCallback;
	static 	int width;
	static 	int height;
	static 	boolean touched = false;
	static 	int animationTime;
	/**
	 * Passed as the main expansion file version when the video is read from the expansion zip.
	 */
	static 	int obbVersion = -1;
	
	IViewManager viewManager;
	MediaPlayer mediaPlayer;	
	/**
	 * Offset in milliseconds that onPrepared seeks to. It starts at 1. When initMediaPlayer runs
	 * again on an existing player, it is first set to that player's current position, so playback
	 * resumes there.
	 */
	int position = 1;
	
	/*********************************************************************
     * 
     * STATIC
     * Called by Unity
     *
     ********************************************************************/
	
	public static void Play(String _url, boolean _urlInOBB, int _width, int _height, String _gameObjectName, String _videoCompleteCallback, int _obbVersion)
 	 {
		Log.v(TAG,"TPIntroVideoPlayer call from Unity: Play " + _url + " " + _width + "x" + _height + " " + _gameObjectName + " " + _videoCompleteCallback);
		
		url = _url;
		urlInOBB = _urlInOBB;
		width = _width;
		height = _height;
		gameObjectName = _gameObjectName;
		videoCompleteCallback = _videoCompleteCallback;
		obbVersion = _obbVersion;
		
		state = State.INITIALIZING;
		// Unity calls from its own thread, so view creation is posted to the UI thread.
		// InternalPlay then works from the static fields set just above.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() 
		    {
		    	InternalPlay(url);
		    }
		});
 	 }
	
	
	public static void InternalPlay(String url)
	{
		Log.v(TAG,"TPIntroVideoPlayer.InternalPlay " + url);
		// Each call creates a new player, and disposes the previous one that no Dispose took away.
		if(videoPlayer != null)
		{
			videoPlayer.dispose();
		}
		videoPlayer = new TPIntroVideoPlayer();
		videoPlayer.CreateVideoView();
	}
	


	/*********************************************************************
     * 
     * INITIALIZATION
     *
     ********************************************************************/
	
	protected void CreateVideoView() 
	{
		// API 14 and later get the TextureView manager. Earlier versions get the SurfaceView
		// manager.
		boolean isAndroid4 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	
		
		if(isAndroid4)
		{
			viewManager = new Android4ViewManager();
		}
		else
		{
			viewManager = new AndroidPre4ViewManager();
		}

		// The listener is set before initialize, so a surface callback that follows initialization
		// reaches onReady.
		viewManager.setListener(this);
		viewManager.initialize(width, height);
			
	}
	

	
	/*********************************************************************
     * 
     * VIEW MANAGER CALLBACKS
     *
     ********************************************************************/
	@Override
	public void onReady() 
	{
		Log.v(TAG,"TPIntroVideoPlayer.onReady");
		// This can run more than once for one player, because the pre-4 manager signals on every
		// surfaceChanged.
		initMediaPlayer();
	}
	
	
	/*********************************************************************
     * 
     * MEDIA
     *
     ********************************************************************/
	private void initMediaPlayer()
	{
		Log.v(TAG,"TPIntroVideoPlayer.initMediaPlayer ");
		
		try 
		{
			// A null descriptor means the video could not be opened. It is reported as completion
			// so Unity does not wait for a video that will never start.
			AssetFileDescriptor afd  = getAssetFileDescriptor(url);
			
			if (afd == null)
			{
				ErrorOccured();
				return;
			}
			
			if (mediaPlayer == null) 
			{
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					public boolean onError(MediaPlayer mp, int what, int extra) 
					{
						Log.d(TAG,"MediaPlayerError" + Integer.toString(what) + Integer.toString(extra));

						OnCompleted();
						
						// Returning true keeps MediaPlayer from also calling onCompletion, so Unity
						// receives the completion message once.
						return true;

					}
				});
			}
			else
			{
				// On re-entry the current position is kept, and reset returns the player to idle
				// so a new data source can be set.
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.reset();
			}
			
			
			// The offset and length pick out the video's bytes inside the APK asset or the
			// expansion zip.
			mediaPlayer.setDataSource(
					afd.getFileDescriptor(),
					afd.getStartOffset(),
					afd.getLength()
				);
			// The media player keeps its own copy of the descriptor, so this one is closed.
			afd.close();
			mediaPlayer.setLooping(false);

			// The view manager's surface or holder is attached before prepare. The manager must
			// already have signalled onReady for it to exist.
			viewManager.attachMediaPlayer(mediaPlayer);

			mediaPlayer.prepare();
			
		} 
		catch (IllegalArgumentException e) 
		{
			// Each failure path sends the same completion message as a finished video.
			ErrorOccured();
			Log.d(TAG, e.getMessage());
		} 
		catch (SecurityException e) 
		{
			ErrorOccured();
			Log.d(TAG, e.getMessage());
		} 
		catch (IllegalStateException e) 
		{
			ErrorOccured();
			Log.d(TAG, e.getMessage());
		} 
		catch (IOException e) 
		{
			ErrorOccured();
			Log.d(TAG, e.getMessage());
		}
	}
	
	AssetFileDescriptor getAssetFileDescriptor(String url)
	{
		Log.v(TAG,"TPIntroVideoPlayer.getAssetFileDescriptor: " + url + " " + urlInOBB);
		FrameLayout unityView = UnityViewManager.GetUnityContentView(); 
		AssetFileDescriptor afd = null;
		
		try 
		{
			if(urlInOBB)
			{
				// Reads the main expansion file with patch version 0. Entries are looked up under
				// "assets/", so url is a path relative to assets in both branches.
				ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(unityView.getContext(), obbVersion, 0);
				expansionFile.getAllEntries();
				afd = expansionFile.getAssetFileDescriptor("assets/" + url);
			}
			else
			{
				afd = unityView.getContext().getAssets().openFd(url);
			}
			
			
		} 
		catch (Exception e) 
		{
			// Any exception leaves afd null, which initMediaPlayer turns into a completion
			// message.
			Log.d(TAG, "TPIntroVideoPlayer.getAssetFileDescriptor exception: " + e.getMessage());
		}
		return afd;
	}
	
	
	public void onPrepared(MediaPlayer mp)
	{
		View mainView = UnityViewManager.GetUnityContentView();
		Log.v(TAG,"TPIntroVideoPlayer.onPrepared: " + mp + " " + mainView.isFocusable() + " " + mainView.isFocused());

		// Seeks to the saved position: 1 ms on the first run, the previous position after a
		// re-prepare.
		mediaPlayer.seekTo(position);
		mediaPlayer.start();
		
		
		Log.v(TAG,"TPIntroVideoPlayer.onPrepared after requestFocus: " + mainView.isFocusable() + " " + mainView.isFocused());
		
		
		state = State.PLAYING;
	}	
	
	

	/**
	 * Only logs; it does not touch the player.
	 */
	public static void Resume()
	{
		Log.v(TAG,"TPIntroVideoPlayer call from Unity: Resume ");
	}
	
	public static boolean SeekTo(int time)
	{
		Log.v(TAG,"TPIntroVideoPlayer call from Unity: SeekTo " + time);
		boolean success = false;
		
		// Returns true whenever state is PLAYING, even if the player is paused or finished and no
		// seek is made.
		if(state == State.PLAYING)
		{
			success = true;
			if(videoPlayer.mediaPlayer.isPlaying())
			{
				videoPlayer.mediaPlayer.seekTo(time);
			}
		}
		

		return success;
	}
	
	
	/*********************************************************************
     * 
     * END
     *
     ********************************************************************/
	
	private void ErrorOccured() 
	{
		Log.e(TAG, "Error occured");
		OnCompleted();
	}
	
	public void onCompletion(MediaPlayer mp)
    {
		Log.v(TAG,"TPIntroVideoPlayer.onCompletion " + mp);
		OnCompleted();
    }
	

	private void OnCompleted()
	{
        // With a null callback name nothing is sent. The message payload is always an empty
        // string.
        if(videoCompleteCallback != null)
        {
        	UnityPlayer.UnitySendMessage(gameObjectName, videoCompleteCallback, "");
        }
	}
	
	

	/*********************************************************************
     * 
     * FADE OUT
     *
     ********************************************************************/

    public static void AnimateOut(int _animationTime, String _fadeOutCallback)
    {
		Log.v(TAG,"TPIntroVideoPlayer call from Unity: FadeOut");
		
		fadeCompleteCallback = _fadeOutCallback;
		animationTime = _animationTime;
		
		// With no player, the callback and time are still stored, but no fade runs and no fade
		// message is sent.
		if(videoPlayer != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{
			    public void run() 
			    {
			    	videoPlayer.viewManager.animateOut(animationTime);
					
			    }
			});
		}	
    }
    

    public void onAnimationEnd() 
    {
		Log.v(TAG,"TPIntroVideoPlayer.onAnimationEnd ");
		
		if(fadeCompleteCallback != null)
		{
			// The fade message to Unity is posted to the UI thread.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{
			    public void run() 
			    {
			    	UnityPlayer.UnitySendMessage(gameObjectName, fadeCompleteCallback, "");
			    }
			});	
        	
        }
	}
    
	
	/*********************************************************************
     * 
     * DISPOSE
     *
     ********************************************************************/
    public static void Dispose()
    {

		Log.v(TAG,"TPIntroVideoPlayer call from Unity: Dispose");
		if(videoPlayer != null)
		{
			// Teardown runs on the UI thread, the same thread InternalPlay creates players on, so
			// the two are ordered.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{
			    public void run() 
			    {
			    	videoPlayer.dispose();
			    	videoPlayer = null;
			    	state = State.UNINITIALIZED;
			    }
			});
		}
   }    
    
    private void dispose() 
    {
		Log.v(TAG,"TPIntroVideoPlayer.dispose ");
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The view manager is disposed after the player is released, and both references are
		// cleared.
		viewManager.dispose();
		viewManager = null;
	}
    
	
}
