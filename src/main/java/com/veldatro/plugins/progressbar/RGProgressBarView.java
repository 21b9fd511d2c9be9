/*
 * Base view for the plugin's progress bars: it holds the shared paint, draw flags and
 * screen-scaled sizing, and places a bitmap at a named corner or the center of a layout.
 * Subclasses supply drawProgressBar and resetPosition. ProgressBarCircle's resetPosition passes
 * its rotating bitmap to setPosition, and the managers call resetPosition before drawProgressBar.
 */
package com.veldatro.plugins.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import com.veldatro.plugins.utilities.RGPluginsLog;

public abstract class RGProgressBarView extends View
{
    protected Paint paintBitmap;
    public float progressBarCenterX;
    public float progressBarCenterY;
    /**
     * Volatile because it is cleared on whatever thread calls hide and read by a background draw
     * loop.
     */
    public volatile boolean shouldDraw;
    public boolean isProgressBarRunning;
    /**
     * Default padding in reference pixels; ProgressBarCircle scales it, while setPosition uses its
     * own padding argument.
     */
    public int padding = 5;

    public int bitmapLeft;
    public int bitmapTop;

    /**
     * Static, so all views share these factors and each new view's constructor replaces them with
     * the latest screen size.
     */
    private static float scaleFactorForWidth;
    private static float scaleFactorForHeight;

    public RGProgressBarView(Context context, int screenWidth, int screenHeight)
    {
        super(context);
        // scale relative to a 1080x720 reference layout
        scaleFactorForWidth = getScaleFactorWidth(context, 1080, screenWidth);
        scaleFactorForHeight = getScaleFactorHeight(context, 720, screenHeight);
        paintBitmap = new Paint();
        paintBitmap.setDither(true);
        paintBitmap.setAntiAlias(true);
        paintBitmap.setFilterBitmap(true);
    }

    /**
     * Example: a 2160x1440 screen gives a width factor of 2160/1080 = 2.0 and a height factor of
     * 1440/720 = 2.0, so getScaledWidth(5) returns 10.
     */
    public static float getScaledHeight(float height)
    {
        return height * scaleFactorForHeight;
    }

    public static float getScaledWidth(float width)
    {
        return width * scaleFactorForWidth;
    }

    public abstract void drawProgressBar();

    protected float getScaleFactorHeight(Context context, int actualHeight, int screenHeight)
    {
        return (float) screenHeight / actualHeight;
    }

    protected float getScaleFactorWidth(Context context, int actualWidth, int screenWidth)
    {
        return (float) screenWidth / actualWidth;
    }

    public abstract void resetPosition(String position, int padding, int width, int height);

    public void setPosition(Bitmap currentBitmap, String position, int padding, int width, int height)
    {
        RGPluginsLog.d("Progress Bar Position: " + position + ", Padding: " + padding);

        // Coordinates are in the layout's pixels. An unknown position leaves bitmapLeft and
        // bitmapTop unchanged (0 for a new view), and a null position throws NullPointerException.
        switch (position.toLowerCase())
        {
            case "left_top":
                bitmapLeft = padding;
                bitmapTop = padding;
                break;

            case "right_bottom":
                // Example: width 1080, a bitmap 100 wide and padding 10 give left = 1080 - 100 -
                // 10 = 970.
                bitmapLeft = width - currentBitmap.getWidth() - padding;
                bitmapTop = height - currentBitmap.getHeight() - padding;
                break;

            case "left_bottom":
                bitmapLeft = padding;
                bitmapTop = height - currentBitmap.getHeight() - padding;
                break;

            case "right_top":
                bitmapLeft = width - currentBitmap.getWidth() - padding;
                bitmapTop = padding;
                break;

            case "center":
                // Integer halves: width 1080 and a 101-pixel-wide bitmap give 540 - 50 = 490.
                bitmapLeft = (width / 2) - (currentBitmap.getWidth() / 2);
                bitmapTop = (height / 2) - (currentBitmap.getHeight() / 2);
                break;

            default:
                break;
        }
    }
}
