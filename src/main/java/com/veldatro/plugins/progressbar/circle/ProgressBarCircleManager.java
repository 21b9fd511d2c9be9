/*
 * Keeps one spinning-circle progress bar in a static field, separate from ProgressBarManager's
 * view, and lets callers build, show and hide it in an activity's content layout. Callers build it
 * from one or two encoded images, show it at a named position with padding, and later hide it;
 * showing before any build only logs. Showing runs on the UI thread and starts the view's redraw
 * loop. Hiding stops the loop, clears the running flag at once and removes the view 100 ms later
 * unless it was shown again.
 */
package com.veldatro.plugins.progressbar.circle;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarCircleManager implements RGDebugTags
{
    private static RGProgressBarView progressBarView;
    /**
     * Builds a two-image circle sized from the screen without storing it in progressBarView.
     */
    private static RGProgressBarView getView(Context context, String position, byte[] imgRotateBytes, byte[] imgNotRotateBytes)
    {
        return new ProgressBarCircle(context, imgRotateBytes, imgNotRotateBytes, Util.getScreenWidth(context), Util.getScreenHeight(context));
    }

    public static void hideProgressBar(Context context)
    {
        try
        {
            // The context must be an Activity; a failed cast or any other exception here is caught
            // and printed.
            ViewGroup viewGroup = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (progressBarView != null)
            {
                // Clearing shouldDraw ends the circle's background loop after at most one more
                // redraw request.
                stopProgressBar();
                final ViewGroup layout = viewGroup.findViewById(android.R.id.content);
                layout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again because the reference may change during the 100 ms delay; a
                        // bar shown again meanwhile stays.
                        if (layout != null && progressBarView != null && !progressBarView.isProgressBarRunning)
                        {
                            layout.removeView(progressBarView);
                        }
                    }
                }, 100);
                // Cleared now so a show within the next 100 ms is allowed, and the delayed removal
                // then leaves that view in place.
                progressBarView.isProgressBarRunning = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isImagesAlreadyInitialized()
    {
        return progressBarView != null;
    }

    public static boolean isProgressBarRunning()
    {
        if (progressBarView != null)
        {
            return progressBarView.isProgressBarRunning;
        }
        return false;
    }

    public static void printLog(String message)
    {
        RGPluginsLog.d("RG_Utils: " , message);
    }

    public static void setImagesAndLayout(Context context, byte[] imgRotateBytes)
    {
        // Only the first call of either overload in an activity builds the view; later calls there
        // are ignored even with different images. Another activity gets its own view, and the
        // old one's redraw loop stops.
        if (progressBarView == null || progressBarView.getContext() != context)
        {
            // The old view is stopped before it is replaced, because its loop would otherwise keep
            // requesting redraws of a view no longer held here.
            if (progressBarView != null) stopProgressBar();
            RGPluginsLog.importantLog("RGProgressBar","Initializing ProgressBar View Start");
            // Single-image form: the view has no overlay, so onDraw draws only the rotating
            // bitmap.
            progressBarView = new ProgressBarCircle(context, imgRotateBytes, Util.getScreenWidth(context), Util.getScreenHeight(context));
        }
    }

    public static void setImagesAndLayout(Context context, byte[] imgRotateBytes, byte[] imgNotRotateBytes)
    {
        // Same rule as the one-image form: an existing view for this context keeps its images.
        if (progressBarView == null || progressBarView.getContext() != context)
        {
            if (progressBarView != null) stopProgressBar();
            RGPluginsLog.importantLog("RGProgressBar","Initializing ProgressBar View Start");
            progressBarView = new ProgressBarCircle(context, imgRotateBytes, imgNotRotateBytes, Util.getScreenWidth(context), Util.getScreenHeight(context));
        }
    }

    public static void showProgressBar(final Context context, final String position, final int padding)
    {
        if (progressBarView == null)
        {
            RGPluginsLog.importantLog("RGProgressBar","Please set images first");
            return;
        }

        // A running bar is not restarted; hideProgressBar must clear the flag first.
        if (progressBarView != null && progressBarView.isProgressBarRunning)
        {
            RGPluginsLog.importantLog("RGProgressBar","Progress Bar is already running");
            return;
        }

        RGPluginsLog.importantLog("RGProgressBar","Start Showing Progress bar");
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ViewGroup viewGroup = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                final ViewGroup layout = viewGroup.findViewById(android.R.id.content);
                // A bar hidden less than 100 ms ago is still a child, so it is not added twice.
                if (layout.indexOfChild(progressBarView) < 0)
                {
                    layout.addView(progressBarView);
                }
                progressBarView.isProgressBarRunning = true;
                // Placed using the content layout's current size before the loop starts, so the
                // first frames draw at the new position.
                progressBarView.resetPosition(position, padding, layout.getWidth(), layout.getHeight());
                // Sets shouldDraw to true and starts the 20 ms redraw loop.
                progressBarView.drawProgressBar();
            }
        });
    }

    private static void stopProgressBar()
    {
        // The caller must check progressBarView for null first; both callers do.
        progressBarView.shouldDraw = false;
    }
}
