/*
 * Drives the Unity-side view plugins under Robolectric: the frame and circle progress bars, the
 * background image and the video player, each added to and removed from an activity's content or
 * decor view. Hiding posts the removal, so tests advance the main looper before counting children.
 * The progress bars redraw in a loop on AsyncTask's serial executor, and assertRedrawLoopEnds
 * checks that loop stopped by queueing a task behind it. The video test calls the renderer's
 * callbacks itself in device order and registers media info with ShadowMediaPlayer so the player
 * can prepare and complete.
 */
package com.veldatro.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.veldatro.plugins.bgimageunity.UnityBGImageManager;
import com.veldatro.plugins.progressbar.ProgressBarManager;
import com.veldatro.plugins.progressbar.circle.ProgressBarCircle;
import com.veldatro.plugins.progressbar.circle.ProgressBarCircleManager;
import com.veldatro.plugins.progressbar.frame.ProgressBarFrame;
import com.veldatro.plugins.videoplayer.RGVideoPlayer;
import com.veldatro.plugins.videoplayer.VideoRender;
import com.veldatro.plugins.videoplayer.VideoSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameViewsTest {
	/**
	 * Field initializers run per test instance, so each test gets a new activity; content is its
	 * android.R.id.content frame where plugins add views.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ViewGroup content = activity.findViewById(android.R.id.content);

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank ARGB bitmap of the given size as PNG bytes, the form the plugins take
		// images in.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// The redraw loop holds AsyncTask's serial executor: work queued behind it runs once it ends.
	private static void assertRedrawLoopEnds() throws InterruptedException {
		// The serial executor runs one task at a time, so the latch counts down only after the
		// loop returns; a timeout after 2 seconds means it is still running.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.execute(done::countDown);
		assertTrue(done.await(2, TimeUnit.SECONDS));
	}

	@Test
	public void frameBarShowsThenHides() throws Exception {
		ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 2, "app_icon,default_slogan");
		assertTrue(ProgressBarManager.isImagesAlreadyInitialized());
		ProgressBarManager.showProgressBar(activity, "center", 5);
		assertTrue(content.getChildAt(0) instanceof ProgressBarFrame);
		assertTrue(ProgressBarManager.isProgressBarRunning());
		ProgressBarManager.hideProgressBar(activity);
		assertFalse(ProgressBarManager.isProgressBarRunning());
		// The running flag clears at once, but the view leaves content only after the posted
		// removal runs.
		idle(100);
		assertEquals(0, content.getChildCount());
		assertRedrawLoopEnds();
	}

	@Test
	public void barsShownAgainRightAfterHideStayAndAreRunning() throws Exception {
		ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 2, "app_icon,default_slogan");
		ProgressBarCircleManager.setImagesAndLayout(activity, png(40, 40));
		ProgressBarManager.showProgressBar(activity, "center", 5);
		ProgressBarCircleManager.showProgressBar(activity, "center", 5);
		assertTrue(ProgressBarCircleManager.isProgressBarRunning());
		ProgressBarManager.hideProgressBar(activity);
		ProgressBarCircleManager.hideProgressBar(activity);
		// Shown again before the looper runs: the queued removals must not take the new bars, so
		// both stay and run.
		ProgressBarManager.showProgressBar(activity, "center", 5);
		ProgressBarCircleManager.showProgressBar(activity, "center", 5);
		idle(100);
		assertEquals(2, content.getChildCount());
		assertTrue(ProgressBarManager.isProgressBarRunning());
		ProgressBarManager.hideProgressBar(activity);
		ProgressBarCircleManager.hideProgressBar(activity);
		assertFalse(ProgressBarCircleManager.isProgressBarRunning());
		idle(100);
		assertEquals(0, content.getChildCount());
		assertRedrawLoopEnds();
	}

	@Test
	public void framePositionFollowsTheCurrentScaledFrame() {
		// twice the 1080x720 reference: app_icon 48x48 -> 96x96, default_slogan 64x32 -> 128x64
		ProgressBarFrame bar = new ProgressBarFrame(activity, 2160, 1440, 2, new String[] {"app_icon", "default_slogan"});
		// Before any draw the first image, 96x96, sets the place: left 1000 - 96 - 5 = 899, top
		// 800 - 96 - 5 = 699.
		bar.resetPosition("right_bottom", 5, 1000, 800);
		assertEquals(1000 - 96 - 5, bar.bitmapLeft);
		assertEquals(800 - 96 - 5, bar.bitmapTop);
		bar.shouldDraw = true;
		// One draw moves on to the next image, so the same reset places the 128x64 one: left 867,
		// top 731.
		bar.draw(new Canvas(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)));
		bar.resetPosition("right_bottom", 5, 1000, 800);
		assertEquals(1000 - 128 - 5, bar.bitmapLeft);
		assertEquals(800 - 64 - 5, bar.bitmapTop);
	}

	@Test
	public void circleBarShowsThenHides() throws Exception {
		ProgressBarCircleManager.setImagesAndLayout(activity, png(40, 40), png(20, 20));
		ProgressBarCircleManager.showProgressBar(activity, "left_top", 5);
		assertTrue(content.getChildAt(0) instanceof ProgressBarCircle);
		ProgressBarCircleManager.hideProgressBar(activity);
		idle(100);
		assertEquals(0, content.getChildCount());
		assertRedrawLoopEnds();
	}

	@Test
	public void circleBarOfANewActivityIsBuiltForIt() throws Exception {
		ProgressBarCircleManager.setImagesAndLayout(activity, png(40, 40), png(20, 20));
		ProgressBarCircleManager.showProgressBar(activity, "left_top", 5);
		// Showing in a second activity must build a view with that activity as context instead of
		// reusing the first one.
		Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressBarCircleManager.setImagesAndLayout(recreated, png(40, 40), png(20, 20));
		ProgressBarCircleManager.showProgressBar(recreated, "left_top", 5);
		ViewGroup recreatedContent = recreated.findViewById(android.R.id.content);
		assertSame(recreated, recreatedContent.getChildAt(0).getContext());
		ProgressBarCircleManager.hideProgressBar(recreated);
		assertRedrawLoopEnds();
	}

	@Test
	public void backgroundImageShowsThenHides() {
		UnityBGImageManager.initializeBackgroundImage(activity, png(30, 20));
		assertTrue(UnityBGImageManager.isImageAlreadyInitialized());
		UnityBGImageManager.showBackgroudImage(activity);
		assertEquals(1, content.getChildCount());
		// Hiding also drops the loaded image, so isImageAlreadyInitialized turns false.
		UnityBGImageManager.hideBackgroudImage(activity);
		idle(100);
		assertEquals(0, content.getChildCount());
		assertFalse(UnityBGImageManager.isImageAlreadyInitialized());

		// a new image while one is shown replaces it
		UnityBGImageManager.initializeBackgroundImage(activity, png(30, 20));
		UnityBGImageManager.showBackgroudImage(activity);
		View first = content.getChildAt(0);
		// A second initialize and show while shown leaves one child, a different view, with the
		// image still loaded.
		UnityBGImageManager.initializeBackgroundImage(activity, png(30, 20));
		UnityBGImageManager.showBackgroudImage(activity);
		idle(100);
		assertEquals(1, content.getChildCount());
		assertNotSame(first, content.getChildAt(0));
		assertTrue(UnityBGImageManager.isImageAlreadyInitialized());
	}

	@Test
	public void videoStartsThroughRendererAndIsRemovedOnCompletion() {
		// The device knows the raw resource's data; ShadowMediaPlayer is told of it here.
		String pkg = activity.getPackageName();
		Uri uri = Uri.parse("android.resource://" + pkg + "/" + activity.getResources().getIdentifier("intro", "raw", pkg));
		// MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay, so idle(1000)
		// reaches completion.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		RGVideoPlayer.playVideo(activity, "intro.mp4");
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The surface is added last to the decor view, above the content, and playback waits for
		// the renderer.
		View view = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(view instanceof VideoSurfaceView);
		assertFalse(RGVideoPlayer.isPlaying());
		// No GL thread runs here: the renderer is driven as the device's GL thread would.
		VideoRender renderer = ReflectionHelpers.getField(view, "renderer");
		// Create, size, signal a frame and draw; only after these is the video playing.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		renderer.onFrameAvailable(null);
		renderer.onDrawFrame(null);
		assertTrue(RGVideoPlayer.isPlaying());
		RGVideoPlayer.pauseVideo();
		assertFalse(RGVideoPlayer.isPlaying());
		RGVideoPlayer.resumeVideo();
		assertTrue(RGVideoPlayer.isPlaying());
		// Taken before completion because the view is removed then; afterwards the player sits in
		// the released END state.
		MediaPlayer player = ReflectionHelpers.getField(view, "mediaPlayer");
		idle(1000);
		assertEquals(-1, decor.indexOfChild(view));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void videoThatCannotBeOpenedAddsNothing() {
		String pkg = activity.getPackageName();
		// getIdentifier gives 0 for an unknown name, so missing.mp4 resolves to this URI, whose
		// registered IOException makes opening fail and leaves the decor's child count unchanged.
		Uri uri = Uri.parse("android.resource://" + pkg + "/0");
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity, uri), new IOException("no such raw file"));
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int children = decor.getChildCount();
		RGVideoPlayer.playVideo(activity, "missing.mp4");
		assertEquals(children, decor.getChildCount());
	}
}
