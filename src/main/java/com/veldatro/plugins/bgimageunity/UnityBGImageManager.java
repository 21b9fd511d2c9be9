/*
 * Builds a full-screen background view from encoded image bytes, then adds it to or removes it
 * from the activity's content view. initializeBackgroundImage decodes the bytes, scales the image
 * so it covers the screen on both axes, crops it to the screen size and stores the resulting view
 * in a static field. showBackgroudImage must then be called to add that view on the UI thread, and
 * hideBackgroudImage removes it after a short delay. These calls share the static flag and view,
 * so only one background view is tracked at a time.
 */
package com.veldatro.plugins.bgimageunity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class UnityBGImageManager {

	/**
	 * True only after showBackgroudImage has actually added the view; a delayed hide or a new
	 * initialization resets it.
	 */
	private static boolean isViewAlreadyShown = false;
	private static final String TAG = "UnityBGImageManager->>";

	private static View viewForBackground;

	/**
	 * Draws bm onto a new opaque RGB_565 bitmap of the target size and recycles bm, so the caller
	 * must not use the passed bitmap afterwards.
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

		Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(resizedBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// center the bitmap, cropping whichever side is larger than the target
		int leftCord = newWidth<bm.getWidth()?(newWidth-bm.getWidth())/2:0;
		int topCord = newHeight<bm.getHeight()?(newHeight-bm.getHeight())/2:0;
		// For a 1200-pixel-wide image and a 1080 target, leftCord is -60, which drops 60 pixels on
		// each side; a side no larger than the target is drawn from 0 instead.
		canvas.drawBitmap(bm, leftCord, topCord, paint);
		bm.recycle();

		return resizedBitmap;
	}

	private static float getScaleFactorHeight(Context activity,
			int bgPictureHeight) {

		float scaleFactor = (float) Util.getScreenHeight(activity)
				/ bgPictureHeight;
		printLog("baseHeight: " + bgPictureHeight + ",ScreenHeight: "
				+ Util.getScreenHeight(activity) + ", ScaleFactorHeight: "
				+ scaleFactor);
		return scaleFactor;
	}

	private static float getScaleFactorWidth(Context activity, int bgPictureWidth) {
		float scaleFactor = (float) Util.getScreenWidth(activity)
				/ bgPictureWidth;
		printLog("baseWidth: " + bgPictureWidth + ",ScreenWidth: "
				+ Util.getScreenWidth(activity) + ", ScaleFactorWidth: "
				+ scaleFactor);
		return scaleFactor;
	}

	public static void hideBackgroudImage(Context activity) {
		final ViewGroup rootView = ((Activity) activity)
				.getWindow().getDecorView().findViewById(android.R.id.content);
		// Removal runs 100 ms later on the view's UI thread. It removes the view held now; a view
		// initialized in between stays, with its state.
		final View view = viewForBackground;
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (rootView != null && view != null) {
					rootView.removeView(view);
					if (view == viewForBackground) {
						isViewAlreadyShown = false;
						viewForBackground = null;
					}
				}
			}
		}, 100);

	}

	public static void initializeBackgroundImage(Context activity, byte[] data) {
		if (isViewAlreadyShown) {
			hideBackgroudImage(activity);
			// the new view is not shown yet
			isViewAlreadyShown = false;
		}
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		float widthFactor = getScaleFactorWidth(activity, image.getWidth());
		float heightFactor = getScaleFactorHeight(activity, image.getHeight());
		float factor;

		// The larger factor is chosen so the scaled image reaches the screen on both sides. For a
		// 1080x1920 screen and a 540x1200 image, width gives 2.0 and height 1.6, so 2.0 is used
		// and the extra height is cropped next.
		if (heightFactor > widthFactor) {
			factor = heightFactor;
		} else {
			factor = widthFactor;
		}

		image = Util.resizeBitmap(image, factor);

		image = getResizedBitmap(image, Util.getScreenWidth(activity),Util.getScreenHeight(activity));
		
		// The view is only created here, not attached. It replaces the field even while an earlier
		// view is still waiting for its delayed removal.
		viewForBackground = new View(activity);
		viewForBackground.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewForBackground.setBackgroundDrawable(new BitmapDrawable(activity
				.getResources(), image));

	}

	public static boolean isImageAlreadyInitialized() {
		return viewForBackground != null;
	}

	private static void printLog(String msg) {
		RGPluginsLog.importantLog(TAG, msg);
	}

	public static void showBackgroudImage(final Context activity) {
		if (viewForBackground != null && !isViewAlreadyShown) {
			((Activity) activity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewGroup rootView = ((Activity) activity)
							.getWindow().getDecorView()
							.findViewById(android.R.id.content);
					// Stops the same view from being added twice when several show requests are
					// queued before the first one runs.
					if (rootView.indexOfChild(viewForBackground) < 0) {
						rootView.addView(viewForBackground);
						isViewAlreadyShown = true;
					}
				}
			});

		} else {
			RGPluginsLog.importantLog(TAG, "viewForBackground is null");
		}
	}
}
