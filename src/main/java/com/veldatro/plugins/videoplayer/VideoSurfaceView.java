/*
 * Shows video on a GL surface whose MediaPlayer it owns and hands to a VideoRender. The
 * constructor sets the data source and attaches the renderer, and the lifecycle overrides pause
 * the player or rebind and restart it.
 */
package com.veldatro.plugins.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;

public class VideoSurfaceView extends GLSurfaceView
{

	/**
	 * Package-private so RGVideoPlayer can attach its listener, control the player and release it;
	 * null after that release.
	 */
	MediaPlayer mediaPlayer = null;

	private VideoRender renderer;

	public VideoSurfaceView(Context context, String fileName)
	{
		super(context);

		try
		{
			// The ES 2 context must be chosen before setRenderer is called.
			setEGLContextClientVersion(2);

			setZOrderOnTop(true);

			mediaPlayer = new MediaPlayer();

			mediaPlayer.setDataSource(context, Uri.parse(fileName));
			renderer = new VideoRender(context);
			renderer.setMediaPlayer(mediaPlayer);
			setRenderer(renderer);

		}
		catch (Exception e)
		{
			// A video that cannot be opened fails the view, so no surface without a renderer is
			// shown.
			if (mediaPlayer != null) mediaPlayer.release();
			throw new IllegalStateException(e);
		}

	}

	@Override
	public void onPause()
	{
		System.out.println("pause");
		mediaPlayer.pause();
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				mediaPlayer.pause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume()
	{
		System.out.println("resume");
		queueEvent(new Runnable()
		{
			public void run()
			{
				// Rebinding on resume gives the renderer the player again after the GL context was
				// paused.
				renderer.setMediaPlayer(mediaPlayer);
				if (!mediaPlayer.isPlaying())
				{
					mediaPlayer.start();
				}
			}
		});
		super.onResume();
	}

}
