package com.brasavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brasavik.forcedevicesleep.ForceSleepActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The start: does the Unity game's part around the plug-in, and the renderer's part that
 * Robolectric lacks, under Robolectric. Surefire's default patterns leave it out of plain tests:
 *
 * mvn -q test -Dtest=UnityHostExample [-Dvideo=intro.mp4] [-Dobb=VERSION] [-Dapi=13] [-Dsize=1280x720] [-Dduration=4000] [-Dtimeout=SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws IOException
	{
		ShadowLog.stream = System.out;
		String video = System.getProperty("video", "intro.mp4");
		// Without -Dobb the video comes from the assets and version 0 is passed.
		Integer obb = Integer.getInteger("obb");
		// The size must be WIDTHxHEIGHT: 1280x720 gives width 1280 and height 720.
		String[] size = System.getProperty("size", "1280x720").split("x");
		int duration = Integer.getInteger("duration", 4000);
		Integer timeout = Integer.getInteger("timeout");

		FrameLayout content = startGame(duration);
		// Lowered only after the activity is built, so only the plug-in sees -Dapi.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.getInteger("api", Build.VERSION.SDK_INT));

		// Unity's split build puts the StreamingAssets into the main expansion file.
		if (obb != null)
		{
			// Stored, since a compressed entry cannot be played in place.
			packObb(obb, "assets/" + video, Files.readAllBytes(Paths.get("src/test/assets", video)), ZipEntry.STORED);
		}
		TPIntroVideoPlayer.Play(video, obb != null, Integer.parseInt(size[0]), Integer.parseInt(size[1]), "IntroVideo", "OnVideoComplete", obb != null ? obb : 0);
		surfaceReady(content);
		// With 4000 ms: play 2000, seek to 2000, then 2100 more for the end callback.
		idle(duration / 2);
		System.out.println("SeekTo(" + duration / 2 + ") returned " + TPIntroVideoPlayer.SeekTo(duration / 2));
		idle(duration / 2 + 100);
		TPIntroVideoPlayer.AnimateOut(500, "OnFadeComplete");
		// 600 ms is more than the 500 ms fade.
		idle(600);
		TPIntroVideoPlayer.Dispose();
		// The views are removed only once the main looper runs.
		idle(0);
		System.out.println("Views left in the content view: " + content.getChildCount());

		if (timeout != null)
		{
			// A device always has its own timeout; Robolectric's settings hold none.
			ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
			// Starts long enough that a shorter timeout shows.
			Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
			System.out.println("SetScreenTimeOutDelay(" + timeout + ") returned " + ForceSleepActivity.SetScreenTimeOutDelay(timeout));
			System.out.println("SCREEN_OFF_TIMEOUT is now " + Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
			ForceSleepActivity.ResetScreenTimeOutDelay();
			System.out.println("SCREEN_OFF_TIMEOUT restored to " + Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
		}
	}

	/**
	 * The game's activity, and the device's decoder, which only gives the clip's length. Returns
	 * the content view that the plug-in adds its views to.
	 */
	static FrameLayout startGame(int duration)
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// A preparation delay of 0 lets the clip prepare without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(duration, 0));
		return UnityPlayer.currentActivity.findViewById(android.R.id.content);
	}

	/** The renderer's part: the plug-in's surface comes up. */
	static void surfaceReady(FrameLayout content)
	{
		TextureView textureView = find(content, TextureView.class);
		if (textureView != null)
		{
			textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1920, 1080);
		}
		else
		{
			// Format 0 and 1920x1080 make up the SurfaceView's surface change.
			shadowOf(find(content, SurfaceView.class)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1920, 1080);
		}
		idle(0);
	}

	/** The last view of that type, which for SurfaceViews is the video's, not the 0x0 one. */
	static <T extends View> T find(View view, Class<T> type)
	{
		T found = type.isInstance(view) ? type.cast(view) : null;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T child = find(((ViewGroup) view).getChildAt(i), type);
				found = child != null ? child : found;
			}
		}
		// Null when no view of that type exists.
		return found;
	}

	static void idle(int ms)
	{
		// Moves the main looper's clock on by ms and runs what falls due; 0 runs only what is due
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Writes main.<version>.<package>.obb where Google Play puts it, with one entry. */
	static void packObb(int version, String entryName, byte[] data, int method) throws IOException
	{
		String packageName = UnityPlayer.currentActivity.getPackageName();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		folder.mkdirs();
		ZipEntry entry = new ZipEntry(entryName);
		entry.setMethod(method);
		CRC32 crc = new CRC32();
		crc.update(data);
		// A STORED entry needs its CRC and size set before putNextEntry, or ZipOutputStream
		// throws.
		entry.setCrc(crc.getValue());
		entry.setSize(data.length);
		// Replaces any earlier file of the same version.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "main." + version + "." + packageName + ".obb"))))
		{
			zip.putNextEntry(entry);
			zip.write(data);
		}
	}
}
