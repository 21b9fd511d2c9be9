/*
 * The constructor decodes and scales all frames once. drawProgressBar starts a background loop
 * that asks for a redraw every 50 ms while shouldDraw holds, and each onDraw paints the current
 * frame and steps to the next. Names with no drawable are logged and skipped, so fewer frames, or
 * none, may load; with none, nothing is drawn.
 */
package com.veldatro.plugins.progressbar.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame animation: shows the app's drawables named by the game one after another.
 */
public class ProgressBarFrame extends RGProgressBarView implements RGDebugTags
{
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private int currentFrame;

    public ProgressBarFrame(Context context, int screenWidth, int screenHeight, int numberOfFrames, String[] imageNames)
    {
        super(context, screenWidth, screenHeight);

        // Loads at most numberOfFrames names and never reads past the array: 10 frames with 6
        // names loads up to 6.
        int count = Math.min(numberOfFrames, imageNames.length);
        for (int i = 0; i < count; i++)
        {
            // Looked up by name without extension, so "frame1.png" finds the drawable "frame1".
            String name = imageNames[i].trim();
            if (name.contains(".")) name = name.substring(0, name.indexOf('.'));
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // getIdentifier gives 0 when no drawable has that name, so nothing is decoded then.
            Bitmap bitmap = id > 0 ? BitmapFactory.decodeResource(context.getResources(), id) : null;
            if (bitmap == null)
            {
                RGPluginsLog.importantLog("RGProgressBar", "No drawable found with name: " + name);
                continue;
            }
            // Scaled by the base view's factor and kept at least 1 px a side, since
            // createScaledBitmap rejects a zero size.
            int width = Math.max(1, (int) RGProgressBarView.getScaledWidth(bitmap.getWidth()));
            int height = Math.max(1, (int) RGProgressBarView.getScaledHeight(bitmap.getHeight()));
            frames.add(Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
        RGPluginsLog.importantLog("RGProgressBar", "Frames Loaded: " + frames.size());
    }

    @Override
    public void drawProgressBar()
    {
        // Set before the loop starts, so a hide that comes first is not undone by the loop.
        shouldDraw = true;
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                while (shouldDraw)
                {
                    try
                    {
                        // 50 ms between redraw requests gives about 20 frames a second;
                        // postInvalidate can be called from this background thread.
                        Thread.sleep(50);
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
        if (shouldDraw && !frames.isEmpty())
        {
            canvas.drawBitmap(frames.get(currentFrame), bitmapLeft, bitmapTop, paintBitmap);
            // Steps after drawing, so with 3 frames the order is 0, 1, 2, 0.
            currentFrame = (currentFrame + 1) % frames.size();
        }
    }

    @Override
    public void resetPosition(String position, int padding, int width, int height)
    {
        if (!frames.isEmpty())
        {
            // Placed by the current frame's size, which all frames then share.
            setPosition(frames.get(currentFrame), position, padding, width, height);
        }
    }
}
