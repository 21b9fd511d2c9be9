/*
 * Each public method builds a content layout for one creative type from createTitle and
 * createImage and passes it to wrap, which adds the ad click and the close button. Video and
 * big-image ads share one layout; small-image and icon ads share createRow with different image
 * sizes. Sizes are given in dp and turned into pixels by dp.
 */
package com.ads.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.AdManger;
import com.androidquery.AQuery;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;

import java.util.List;

/**
 * Builds the view of a native ad in code, one layout per creative type: the ad's title and its
 * image(s), loaded with AQuery from the ad's ImageInfo URLs. A click on the ad calls onClick() and
 * the close button in the top right corner calls onClose(). The view is returned unattached; root
 * gives only its context.
 */
public class NativeViewFactory
{
    public static View createVideoAdView(INativeAd nativeAd, ViewGroup root, AdManger.NativeAdCallback callback)
    {
        // The video's cover image takes the place of the player.
        return createBigImgAdView(nativeAd, root, callback);
    }

    public static View createBigImgAdView(INativeAd nativeAd, ViewGroup root, AdManger.NativeAdCallback callback)
    {
        Context context = root.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(createTitle(context, nativeAd));
        content.addView(createImage(context, nativeAd, 0),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 180)));
        return wrap(content, callback);
    }

    public static View createSmallImgAdView(INativeAd nativeAd, ViewGroup root, AdManger.NativeAdCallback callback)
    {
        Context context = root.getContext();
        // A 120 x 80 dp picture beside the title.
        return wrap(createRow(context, nativeAd, dp(context, 120), dp(context, 80)), callback);
    }

    public static View createThreeImgAdView(INativeAd nativeAd, ViewGroup root, AdManger.NativeAdCallback callback)
    {
        Context context = root.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(createTitle(context, nativeAd));
        LinearLayout images = new LinearLayout(context);
        // At most three images; an ad with two images shows two, each taking half the row.
        int count = Math.min(3, nativeAd.getImageInfos().size());
        for (int i = 0; i < count; i++)
        {
            // Each image gets an equal share of the row, 80 dp tall, with 2 dp on either side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(context, 80), 1);
            params.setMargins(dp(context, 2), 0, dp(context, 2), 0);
            images.addView(createImage(context, nativeAd, i), params);
        }
        content.addView(images);
        return wrap(content, callback);
    }

    public static View createIconAdView(INativeAd nativeAd, ViewGroup root, AdManger.NativeAdCallback callback)
    {
        Context context = root.getContext();
        // A square 48 dp icon beside the title.
        return wrap(createRow(context, nativeAd, dp(context, 48), dp(context, 48)), callback);
    }

    /**
     * The first image at the given size on the left, the title beside it.
     */
    private static View createRow(Context context, INativeAd nativeAd, int imageWidth, int imageHeight)
    {
        LinearLayout content = new LinearLayout(context);
        // Centres the title vertically against the image.
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(createImage(context, nativeAd, 0), new LinearLayout.LayoutParams(imageWidth, imageHeight));
        content.addView(createTitle(context, nativeAd),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return content;
    }

    private static TextView createTitle(Context context, INativeAd nativeAd)
    {
        TextView title = new TextView(context);
        title.setText(nativeAd.getTitle());
        title.setTextColor(Color.BLACK);
        int padding = dp(context, 8);
        // The 32 dp right padding leaves room for the close button that wrap puts in the top right
        // corner.
        title.setPadding(padding, padding, dp(context, 32), padding);
        return title;
    }

    private static ImageView createImage(Context context, INativeAd nativeAd, int index)
    {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        List<ImageInfo> imageInfos = nativeAd.getImageInfos();
        // A null list, an index past its end or a null URL leaves the image empty instead of
        // failing, so ads with fewer images still build.
        if (imageInfos != null && imageInfos.size() > index && imageInfos.get(index).getUrl() != null)
        {
            // AQuery loads the URL into this view.
            new AQuery(context).id(image).image(imageInfos.get(index).getUrl());
        }
        return image;
    }

    /**
     * Puts the content in a frame that takes the ad's click, with the close button on top.
     */
    private static View wrap(View content, final AdManger.NativeAdCallback callback)
    {
        Context context = content.getContext();
        FrameLayout frame = new FrameLayout(context);
        // Added first, so the close button added later is drawn over the content.
        frame.addView(content);
        // The title and images have no click listeners, so taps on them reach this frame and count
        // as an ad click.
        frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onClick();
            }
        });

        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.DKGRAY);
        close.setTextSize(20);
        close.setContentDescription("close");
        int padding = dp(context, 8);
        close.setPadding(padding, 0, padding, 0);
        // With its own listener, the close button takes its own taps, so a close calls onClose but
        // not onClick.
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onClose();
            }
        });
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return frame;
    }

    private static int dp(Context context, float dpValue)
    {
        // Rounds to the nearest pixel: 2 dp at density 2.75 is 5.5, and adding 0.5 gives 6.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
