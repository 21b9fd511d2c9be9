/*
 * Keeps one frame-based progress bar view in a static field and lets callers build, show and hide
 * it in an activity's content layout. Callers first pass a comma-separated image list to build the
 * view, then show it at a named position with padding, and later hide it; showing before any build
 * only logs. Showing runs on the UI thread. Hiding stops drawing and clears the running flag at
 * once, then removes the view 100 ms later. The running flag on the shared view blocks a second
 * show and keeps the delayed removal from taking away a bar that was shown again.
 */
package com.veldatro.plugins.progressbar;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.veldatro.plugins.progressbar.frame.ProgressBarFrame;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarManager implements RGDebugTags {
    /**
     * The single view shared by every method here; null until the first successful build, and
     * replaced when a build is asked for from another context.
     */
    private static RGProgressBarView progressBarView;

    public static void hideProgressBar(Context context)
    {
        try
        {
            // The context must be an Activity; a failed cast or any other exception while stopping
            // or scheduling is caught and printed, so the caller never receives an exception.
            ViewGroup viewGroup = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (progressBarView != null)
            {
                // Clearing shouldDraw first lets a draw loop that checks the flag end before the
                // view leaves the layout.
                stopProgressBar();
                final ViewGroup layout = viewGroup.findViewById(android.R.id.content);
                layout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again because the view reference may change in the 100 ms before
                        // this runs; a bar shown again meanwhile stays.
                        if (layout != null && progressBarView != null && !progressBarView.isProgressBarRunning)
                        {
                            layout.removeView(progressBarView);
                        }
                    }
                }, 100);
                // Cleared now rather than in the delayed task, so a show call within the next 100
                // ms passes the running check and the delayed removal then leaves the view in
                // place.
                progressBarView.isProgressBarRunning = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True once any view has been built, even if that view belongs to another activity.
     */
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

    public static void setImageAndLayoutForFrameProgressBar(Context context, int numberOfFrames, String imageNameWithSeparator)
    {
        // Only the first call in an activity builds the view; later calls there with other images
        // or frame counts are ignored. Another activity gets its own view, and the old one's draw
        // loop stops.
        if (progressBarView == null || progressBarView.getContext() != context)
        {
            RGPluginsLog.importantLog("RGProgressBar","ProgressBarFrameManager()->>Initializing ProgressBar View Start");
            String[] imageNames = null;
            if (imageNameWithSeparator != null && !imageNameWithSeparator.isEmpty())
            {
                // Example: "a.png,b.png,c.png" splits into three names; a null or empty string
                // returns early and keeps any earlier view.
                imageNames = imageNameWithSeparator.split(",");
            }
            else
            {
                return;
            }
            if (progressBarView != null) stopProgressBar();
            progressBarView = new ProgressBarFrame(context, Util.getScreenWidth(context), Util.getScreenHeight(context), numberOfFrames, imageNames);
        }
    }

    public static void showProgressBar(final Context context, final String position, final int padding)
    {
        if (progressBarView == null)
        {
            RGPluginsLog.importantLog("RGProgressBar","Please set images first");
            return;
        }

        // A running bar is left as it is; hideProgressBar must clear the flag before the bar can
        // be shown again.
        if (isProgressBarRunning())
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
                // A view hidden less than 100 ms ago is still a child until its delayed removal
                // runs, so it is not added twice.
                if (layout.indexOfChild(progressBarView) < 0)
                {
                    layout.addView(progressBarView);
                }
                progressBarView.isProgressBarRunning = true;
                // The position uses the content layout's current size and is set before
                // drawProgressBar, so drawing starts at the new place.
                progressBarView.resetPosition(position, padding, layout.getWidth(), layout.getHeight());
                progressBarView.drawProgressBar();
            }
        });
    }

    /**
     * Needs a non-null view; every caller checks for null before calling.
     */
    private static void stopProgressBar()
    {
        progressBarView.shouldDraw = false;
    }
}
