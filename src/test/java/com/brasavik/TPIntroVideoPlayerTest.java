/*
 * Drives TPIntroVideoPlayer's static Play, SeekTo, AnimateOut and Dispose calls under Robolectric
 * inside the fake game that UnityHostExample builds. It checks what reaches Unity by counting the
 * logged UnitySendMessage lines. Each test opens a fresh activity whose decoder reports a
 * CLIP-millisecond clip, calls Play and then raises the surface. Time moves on only by idling the
 * main looper, so timed messages appear once enough time has been idled.
 */
package com.brasavik;

import static com.brasavik.UnityHostExample.find;
import static com.brasavik.UnityHostExample.idle;
import static com.brasavik.UnityHostExample.packObb;
import static com.brasavik.UnityHostExample.startGame;
import static com.brasavik.UnityHostExample.surfaceReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.zip.ZipEntry;

@RunWith(RobolectricTestRunner.class)
public class TPIntroVideoPlayerTest
{
	/**
	 * Clip length in milliseconds that every MediaPlayer reports here.
	 */
	static final int CLIP = 4000;

	FrameLayout content;
	/**
	 * Read when JUnit builds the test instance, before any test lowers it, so it holds the
	 * runner's own level.
	 */
	int sdk = Build.VERSION.SDK_INT;

	@Before
	public void setUp()
	{
		content = startGame(CLIP);
	}

	@After
	public void tearDown()
	{
		// SDK_INT is a static field, so a lowered value would otherwise carry into the tests that
		// run after.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	@Test
	public void playsFromTheAssetsToTheVideoCallback()
	{
		play("intro.mp4", false, 0);
		assertEquals(TPIntroVideoPlayer.State.PLAYING, TPIntroVideoPlayer.state);
		Point screen = new Point();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealSize(screen);
		// The 1280-wide video is stretched to the display's real width.
		assertEquals(screen.x, find(content, TextureView.class).getLayoutParams().width);
		idle(CLIP - 100);
		// After 3900 idled milliseconds there is no completion yet, and the further 200 ms carries
		// playback past 4000.
		assertEquals(0, sent("OnVideoComplete"));
		idle(200);
		assertEquals(1, sent("OnVideoComplete"));
	}

	@Test
	public void playsAStoredEntryOfTheObbAndEndsInTheCallbackWithoutOne() throws IOException
	{
		packObb(3, "assets/only-in-obb.mp4", new byte[2048], ZipEntry.STORED);
		play("only-in-obb.mp4", true, 3);
		assertEquals(TPIntroVideoPlayer.State.PLAYING, TPIntroVideoPlayer.state);
		idle(CLIP + 100);
		assertEquals(1, sent("OnVideoComplete"));

		// A DEFLATED entry gives no readable byte range in place, so the completion is expected at
		// once, with no idling, and the running count reaches 2.
		packObb(4, "assets/only-in-obb.mp4", new byte[2048], ZipEntry.DEFLATED);
		play("only-in-obb.mp4", true, 4);
		assertEquals(2, sent("OnVideoComplete"));

		// No main.5 file is written, so this is the case with no expansion file at all; counts add
		// up because the log keeps every earlier line.
		play("only-in-obb.mp4", true, 5);
		assertEquals(3, sent("OnVideoComplete"));
	}

	@Test
	public void playsOnTheSurfaceViewBeforeApi14AndItsFadeOnlyWaits()
	{
		// Below 14 the plug-in is expected to use a SurfaceView, and surfaceReady then raises that
		// view in place of a TextureView.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
		play("intro.mp4", false, 0);
		assertEquals(TPIntroVideoPlayer.State.PLAYING, TPIntroVideoPlayer.state);
		idle(CLIP + 100);
		assertEquals(1, sent("OnVideoComplete"));

		// The game goes into the background after the clip: no second set-up, no second message.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(content, SurfaceView.class)).getFakeSurfaceHolder();
		// Raises surfaceDestroyed on every registered callback, as happens when the game goes to
		// the background.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceDestroyed(holder);
		}
		idle(100);
		assertEquals(1, sent("OnVideoComplete"));

		// The callback still comes no sooner than the 500 ms fade asked for.
		assertTrue(fadeOut() >= 500);
	}

	@Test
	public void aVideoThatIsNotThereStillCallsBackFadesAndDisposes()
	{
		play("nothere.mp4", false, 0);
		assertEquals(1, sent("OnVideoComplete"));

		fadeOut();

		TPIntroVideoPlayer.Dispose();
		// Runs the main-looper work queued by then, so the view check sees what Dispose did.
		idle(0);
		assertNull(find(content, TextureView.class));
	}

	@Test
	public void seeksOnlyOnceThePlayerHasStarted()
	{
		TPIntroVideoPlayer.Play("intro.mp4", false, 1280, 720, "IntroVideo", "OnVideoComplete", 0);
		// Before the surface comes up, SeekTo returns false, so a caller can tell the seek did not
		// take.
		assertFalse(TPIntroVideoPlayer.SeekTo(2000));

		surfaceReady(content);
		assertTrue(TPIntroVideoPlayer.SeekTo(2000));
		idle(0);
		assertTrue(TPIntroVideoPlayer.videoPlayer.mediaPlayer.getCurrentPosition() >= 2000);
	}

	@Test
	public void aRebuiltSurfaceGoesOnFromWhereThePlayerWas()
	{
		play("intro.mp4", false, 0);
		// Idling 1500 ms and then raising the surface again stands for a rebuilt surface, and
		// playback must carry on from at least 1500.
		idle(1500);
		surfaceReady(content);
		assertTrue(TPIntroVideoPlayer.videoPlayer.mediaPlayer.isPlaying());
		assertTrue(TPIntroVideoPlayer.videoPlayer.mediaPlayer.getCurrentPosition() >= 1500);
		idle(CLIP - 1500 + 100);
		assertEquals(1, sent("OnVideoComplete"));
	}

	@Test
	public void fadesOutBeforeTheFadeCallback()
	{
		play("intro.mp4", false, 0);
		assertTrue(fadeOut() >= 500);
	}

	@Test
	public void disposeReleasesThePlayerAndRemovesTheViewsThenPlaysAfresh()
	{
		play("intro.mp4", false, 0);
		MediaPlayer player = TPIntroVideoPlayer.videoPlayer.mediaPlayer;
		// The cover is the first child of the video view's parent; after Dispose it must have no
		// parent.
		View cover = ((ViewGroup) find(content, TextureView.class).getParent()).getChildAt(0);

		TPIntroVideoPlayer.Dispose();
		idle(0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(find(content, TextureView.class));
		assertNull(cover.getParent());

		// A new callback name keeps this play's message apart from the first one's.
		TPIntroVideoPlayer.Play("intro.mp4", false, 1280, 720, "IntroVideo", "OnSecondComplete", 0);
		surfaceReady(content);
		idle(CLIP + 100);
		assertEquals(1, sent("OnSecondComplete"));
	}

	void play(String video, boolean inObb, int obbVersion)
	{
		TPIntroVideoPlayer.Play(video, inObb, 1280, 720, "IntroVideo", "OnVideoComplete", obbVersion);
		surfaceReady(content);
	}

	/** Gives how long, on the clock, the fade callback took to come. */
	long fadeOut()
	{
		long start = SystemClock.uptimeMillis();
		TPIntroVideoPlayer.AnimateOut(500, "OnFadeComplete");
		// No message is sent within AnimateOut itself, so the callback comes only through the
		// looper.
		assertEquals(0, sent("OnFadeComplete"));
		idle(0);
		assertEquals(1, sent("OnFadeComplete"));
		return SystemClock.uptimeMillis() - start;
	}

	static long sent(String method)
	{
		// This is the exact line the logging UnityPlayer writes for a send to the IntroVideo game
		// object, and the count covers every matching line logged so far.
		String message = "UnitySendMessage IntroVideo." + method + " \"\"";
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().filter(item -> item.msg.equals(message)).count();
	}
}
