/*
 * Plays a raw-resource video as an overlay on an Activity's window and controls it through static
 * calls. playVideo creates the singleton completion listener, then on the UI thread builds a view
 * with getVideoView and adds it to the decor view. The last view built is kept in a static field
 * that isPlaying, pauseVideo, resumeVideo and stopVideo all act on. From API 14 the view is a GL
 * surface with its own MediaPlayer; below that it is a VideoView. When playback ends, onCompletion
 * calls stopVideo, which stops the player and posts removal of the view.
 */
package com.veldatro.plugins.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.veldatro.plugins.utilities.RGPluginsLog;

public final class RGVideoPlayer implements MediaPlayer.OnCompletionListener
{
	public static final String TAG = "RG_VideoPlayer: ";

	/**
	 * Set only when the singleton is first built, so it keeps the first Context passed to
	 * playVideo; onCompletion stops with this one.
	 */
	private static Context context;

	/**
	 * Most recent view from getVideoView; later calls replace it, and stopVideo leaves it set.
	 */
	private static View view;

	/**
	 * Shared completion listener given to every player; built lazily by playVideo.
	 */
	private static RGVideoPlayer instance;

	private RGVideoPlayer(Context ncontext)
	{
		RGVideoPlayer.context = ncontext;
	}

	private static void createInstance(Context ncontext)
	{
		if (instance == null) instance = new RGVideoPlayer(ncontext);
	}

	/**
	 * Cuts the name at its first dot, so "intro.mp4" becomes "intro", then looks it up as a raw
	 * resource. An unknown name gives id 0, which is only logged, so the URI ends in "/0" and the
	 * failure surfaces when the player opens it.
	 */
	private static String getFilePathFromRawFolder(Context ncontext, String nfilename)
	{
		if (nfilename.contains(".")) nfilename = nfilename.substring(0, nfilename.indexOf('.'));
		int nresourceid = ncontext.getResources().getIdentifier(nfilename, "raw", ncontext.getPackageName());

		if (nresourceid <= 0) Log.d(TAG, "No resource found with name: " + nfilename);

		return "android.resource://" + ncontext.getPackageName() + "/" + nresourceid;
	}

	/**
	 * Expects playVideo to have created instance first; otherwise the listener passed to the
	 * player is null.
	 */
	public static View getVideoView(Context ncontext, String nfilename)
	{
		Log.d(TAG, "RG_VideoPlayer: FileName: " + nfilename);

		String npath = getFilePathFromRawFolder(ncontext, nfilename);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			Log.d(TAG, "RG_VideoPlayer: Playing Video with API >= 14");
			try
			{
				VideoSurfaceView videoSurface = new VideoSurfaceView(ncontext, npath);
				videoSurface.mediaPlayer.setOnCompletionListener(instance);
				view = videoSurface;
			}
			catch (Exception e)
			{
				// VideoSurfaceView wraps an open failure in IllegalStateException; returning null
				// makes playVideo add nothing, and the field keeps its previous view.
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			Log.d(TAG, "RG_VideoPlayer: Playing Video with API < 14");
			VideoView videoView = new VideoView(ncontext);
			videoView.setVideoURI(Uri.parse(npath));
			videoView.requestFocus();
			videoView.setOnCompletionListener(instance);
			videoView.setZOrderOnTop(true);
			// The VideoView path starts playback here; the surface path does not call start in
			// this method.
			videoView.start();

			view = videoView;
		}

		return view;
	}

	public static boolean isPlaying()
	{
		if (view != null)
		{
			if (view instanceof VideoSurfaceView)
			{
				VideoSurfaceView videoSurfaceView = (VideoSurfaceView) view;
				// Returns true only for a live player that is playing; after stopVideo releases
				// the player its reference is null and this gives false.
				if (videoSurfaceView.mediaPlayer != null && videoSurfaceView.mediaPlayer.isPlaying()) return videoSurfaceView.mediaPlayer.isPlaying();
			}
			else if (view instanceof VideoView)
			{
				VideoView videoView = (VideoView) view;
				return videoView.isPlaying();
			}
		}
		return false;
	}

	public static void pauseVideo()
	{
		if (view != null)
		{
			if (view instanceof VideoSurfaceView)
			{
				VideoSurfaceView videoSurfaceView = (VideoSurfaceView) view;
				if (videoSurfaceView.mediaPlayer != null && videoSurfaceView.mediaPlayer.isPlaying()) videoSurfaceView.mediaPlayer.pause();
			}
			else if (view instanceof VideoView)
			{
				VideoView videoView = (VideoView) view;
				videoView.pause();
			}
		}
	}

	/**
	 * ncontext must be an Activity or the cast throws; view creation and addView run on the UI
	 * thread because they touch the view hierarchy.
	 */
	public static void playVideo(Context ncontext, String nfilename)
	{
		createInstance(ncontext);

		final Activity activity = (Activity) ncontext;

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View videoView = RGVideoPlayer.getVideoView(ncontext, nfilename);
				// a video that cannot be opened adds nothing
				if (videoView != null) ((ViewGroup) activity.getWindow().getDecorView()).addView(videoView);
			}
		});
	}

	public static void resumeVideo()
	{
		if (view != null)
		{
			if (view instanceof VideoSurfaceView)
			{
				VideoSurfaceView videoSurfaceView = (VideoSurfaceView) view;
				// Starting only when not playing keeps a second resume from restarting an already
				// running player.
				if (videoSurfaceView.mediaPlayer != null && !videoSurfaceView.mediaPlayer.isPlaying()) videoSurfaceView.mediaPlayer.start();
			}
			else if (view instanceof VideoView)
			{
				VideoView videoView = (VideoView) view;
				videoView.resume();
			}
		}
	}

	/**
	 * ncontext must be an Activity; any exception, such as IllegalStateException from stop on a
	 * player in a bad state, is logged rather than thrown.
	 */
	public static void stopVideo(Context ncontext)
	{
		try
		{
			if (view != null)
			{
				if (view instanceof VideoSurfaceView)
				{
					VideoSurfaceView videoSurfaceView = (VideoSurfaceView) view;
					// A paused surface player is not stopped here, but the posted Runnable still
					// releases it.
					if (videoSurfaceView.mediaPlayer != null && videoSurfaceView.mediaPlayer.isPlaying()) videoSurfaceView.mediaPlayer.stop();
				}
				else if (view instanceof VideoView)
				{
					VideoView videoView = (VideoView) view;
					videoView.stopPlayback();
				}

				// Stopping happens on the calling thread, while removal is posted to the UI
				// thread. "view" is read when the Runnable runs, not when it is posted. Removal
				// ends the view's GL thread, so its player is released after it.
				final Activity activity = (Activity) ncontext;

				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						((ViewGroup) activity.getWindow().getDecorView()).removeView(view);
						// Only the surface player is released here; clearing the reference makes
						// isPlaying, pauseVideo and resumeVideo skip it afterwards.
						if (view instanceof VideoSurfaceView && ((VideoSurfaceView) view).mediaPlayer != null)
						{
							((VideoSurfaceView) view).mediaPlayer.release();
							((VideoSurfaceView) view).mediaPlayer = null;
						}
					}
				});
			}
		}
		catch (IllegalStateException e)
		{
			RGPluginsLog.e(e);
		}
		catch (Exception e)
		{
			RGPluginsLog.e(e);
		}
	}

	/**
	 * Runs on the player's completion callback and removes the overlay through stopVideo.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Log.d(TAG, "On Completion Listener Called, Video Finished, Removinf Video View from Main Window");
		stopVideo(context);
	}
}
