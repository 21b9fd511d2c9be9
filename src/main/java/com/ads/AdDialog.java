package com.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

/**
 * The dialog that holds a native ad. Touch events that reach the dialog itself, that is those
 * not taken by the ad's views (a touch outside the ad among them), go to the touch-outside
 * listener as well.
 */
public class AdDialog extends Dialog
{
    private View.OnTouchListener mTouchOutsideListener;

    public AdDialog(Activity activity)
    {
        super(activity);
    }

    public void setTouchOutsideListener(View.OnTouchListener listener)
    {
        mTouchOutsideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mTouchOutsideListener != null)
        {
            mTouchOutsideListener.onTouch(getWindow().getDecorView(), event);
        }
        return super.onTouchEvent(event);
    }
}
