/*
 * Draws a spinning progress circle: a rotating bitmap, optionally with a fixed overlay drawn on
 * top, both resized to a square based on the rotating image's width. drawProgressBar starts a
 * background loop that requests a redraw every 20 ms while shouldDraw holds. Each onDraw rotates
 * the image 4 degrees further about its center, at the position set by resetPosition.
 */
package com.veldatro.plugins.progressbar.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

public class ProgressBarCircle extends RGProgressBarView implements RGDebugTags
{
    private Bitmap bitmapRotate;
    private Bitmap bitmapNotRotate;

    /**
     * Static and set by each constructor before resizing, so both images use the most recently
     * built view's rotating-image width.
     */
    private static int baseBitmapRotateWidth;

    private float rotateDegrees;
    private Matrix matrixProgressBar = new Matrix();

    public ProgressBarCircle(Context context, byte[] imgRotateBytes, int screenWidth, int screenHeight)
    {
        super(context, screenWidth, screenHeight);

        // decode the rotating image
        bitmapRotate = BitmapFactory.decodeByteArray(imgRotateBytes, 0, imgRotateBytes.length);
        // decodeByteArray returns null for bytes it cannot decode, and this getHeight call then
        // throws out of the constructor.
        RGPluginsLog.importantLog("RG_Utils: ", "First Image Loaded Successfully, Height:" + bitmapRotate.getHeight());
        baseBitmapRotateWidth = bitmapRotate.getWidth();
        // Relies on super having already set the scale factors; with a width factor of 2.0 the
        // default 5 becomes 10.
        padding = (int) RGProgressBarView.getScaledWidth(padding);
        bitmapRotate = resizeProgressBarImage(bitmapRotate);
        // Computed after resizing so the pivot matches the size that is drawn.
        progressBarCenterX = bitmapRotate.getWidth() / 2.0f;   // center X of image for rotation
        progressBarCenterY = bitmapRotate.getHeight() / 2.0f;  // center Y of image for rotation
    }

    public ProgressBarCircle(Context context, byte[] imgRotateBytes, byte[] imgNotRotateBytes, int screenWidth, int screenHeight)
    {
        this(context, imgRotateBytes, screenWidth, screenHeight);

        // decode the static overlay image
        bitmapNotRotate = BitmapFactory.decodeByteArray(imgNotRotateBytes, 0, imgNotRotateBytes.length);
        RGPluginsLog.importantLog("RG_Utils: ", "Second Image Data Rotate Loaded Successfully, Height:" + bitmapNotRotate.getHeight());
        // The overlay gets the same square size as the rotating image, so both line up when drawn
        // at the same corner.
        bitmapNotRotate = resizeProgressBarImage(bitmapNotRotate);
    }

    private Bitmap resizeProgressBarImage(Bitmap bitmap)
    {
        // Both sides use the scaled width, so the result is square: a 200-pixel-wide image with
        // factor 1.5 becomes 300x300, whatever its source height.
        return Bitmap.createScaledBitmap(bitmap, (int) RGProgressBarView.getScaledWidth(baseBitmapRotateWidth), (int) RGProgressBarView.getScaledWidth(baseBitmapRotateWidth), true);
    }

    @Override
    public void drawProgressBar()
    {
        shouldDraw = true;
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The flag is checked before each 20 ms step, so after it is cleared at most one
                // more redraw request is posted.
                while (shouldDraw)
                {
                    try
                    {
                        // About 50 redraw requests a second; at 4 degrees per frame that is up to
                        // 200 degrees a second, or a full turn in about 1.8 s.
                        Thread.sleep(20);
                        postInvalidate();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            // Once stopped, a redraw draws nothing, leaving the view empty until it is removed.
            if (shouldDraw)
            {
                matrixProgressBar.reset();
                // Rotating before translating keeps the pivot at the bitmap's own center;
                // translating first would spin the image around a point near the layout's top-left
                // corner.
                matrixProgressBar.postRotate(rotateDegrees, progressBarCenterX, progressBarCenterY);
                matrixProgressBar.postTranslate(bitmapLeft, bitmapTop);
                canvas.drawBitmap(bitmapRotate, matrixProgressBar, paintBitmap);
                if (bitmapNotRotate != null)
                {
                    canvas.drawBitmap(bitmapNotRotate, bitmapLeft, bitmapTop, paintBitmap);
                }
                rotateDegrees += 4;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void resetPosition(String position, int padding, int width, int height)
    {
        // The rotating bitmap's size decides the placement; the overlay, when present, has the
        // same size.
        setPosition(bitmapRotate, position, padding, width, height);
    }
}
