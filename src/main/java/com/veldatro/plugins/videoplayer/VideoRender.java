/*
 * onSurfaceCreated compiles the shaders, creates the external texture with its SurfaceTexture,
 * hands a Surface over it to the player and starts playback, so setMediaPlayer must come before
 * the GL surface is created. onFrameAvailable only raises a flag under the renderer's lock. On the
 * GL thread, onDrawFrame latches the newest frame when the flag is set and draws the full-screen
 * quad with that frame's transform matrix. Frames arriving between two draws are not queued; only
 * the latest is shown.
 */
package com.veldatro.plugins.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of VideoSurfaceView: the player decodes into a SurfaceTexture bound to an external
 * texture, and each frame that texture is drawn over the whole view.
 */
public class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
{
	private static final String TAG = "RG_VideoRender: ";

	/**
	 * Positions pass through unchanged; texture coordinates go through the SurfaceTexture's
	 * transform, which can flip or crop the decoded frame.
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uSTMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
			"}\n";

	/**
	 * Frames fed through a SurfaceTexture can only be sampled by an external OES sampler, which
	 * needs the extension line first.
	 */
	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	// x, y, u, v for each corner of a triangle strip covering the view
	private static final float[] QUAD = {
			-1f, -1f, 0f, 0f,
			1f, -1f, 1f, 0f,
			-1f, 1f, 0f, 1f,
			1f, 1f, 1f, 1f };

	/**
	 * Bytes per vertex: four floats of 4 bytes.
	 */
	private static final int STRIDE = 4 * 4;

	private final FloatBuffer quad;
	/**
	 * Identity until the first frame, so coordinates are used as they are.
	 */
	private final float[] stMatrix = new float[16];

	private MediaPlayer mediaPlayer;
	private SurfaceTexture surfaceTexture;
	private boolean updateSurface = false;

	private int program;
	private int textureId;
	private int positionHandle;
	private int textureCoordHandle;
	private int stMatrixHandle;

	public VideoRender(Context context)
	{
		// GL reads vertex data from a direct buffer in native byte order; 16 floats take 64 bytes.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		Matrix.setIdentityM(stMatrix, 0);
	}

	public void setMediaPlayer(MediaPlayer player)
	{
		mediaPlayer = player;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
		stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		// External textures allow no mipmaps and only clamp-to-edge wrapping, so plain linear
		// filters are used.
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		// Frames the player writes to this SurfaceTexture appear in textureId.
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(this);

		Surface surface = new Surface(surfaceTexture);
		mediaPlayer.setSurface(surface);
		// The player keeps its own reference to the surface.
		surface.release();

		synchronized (this)
		{
			// Drops a flag left from an earlier surface, under the lock onFrameAvailable takes.
			updateSurface = false;
		}

		try
		{
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			// Fails when the source can't be read, or when the surface is created again after the
			// GL context was lost and the player is already prepared (onResume restarts it then).
			Log.e(TAG, "Media player prepare failed", e);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Maps the quad's corners to the whole surface, so the video stretches to the view
		// whatever its aspect ratio.
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// A frame signalled while updateTexImage runs waits for the lock and sets the flag after
		// it is cleared, so it is drawn on the next pass.
		synchronized (this)
		{
			if (updateSurface)
			{
				// Latches the newest decoded frame into the texture and reads its matching
				// transform.
				surfaceTexture.updateTexImage();
				surfaceTexture.getTransformMatrix(stMatrix);
				updateSurface = false;
			}
		}

		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

		// One buffer feeds both attributes: from float 0 it reads x, y and from float 2 it reads
		// u, v, stepping STRIDE bytes per vertex.
		quad.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, STRIDE, quad);
		GLES20.glEnableVertexAttribArray(positionHandle);
		quad.position(2);
		GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, STRIDE, quad);
		GLES20.glEnableVertexAttribArray(textureCoordHandle);

		GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
		// Four vertices as a strip form two triangles that cover the view.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture texture)
	{
		// Called on another thread; the texture is updated on the GL thread in onDrawFrame.
		updateSurface = true;
	}

	private static int loadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// A failed compile logs the info log, deletes the shader and returns 0.
		if (compiled[0] == 0)
		{
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static int createProgram(String vertexSource, String fragmentSource)
	{
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		// A failed link logs, deletes the program and returns 0.
		if (linked[0] == 0)
		{
			Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
