/*
 * A plain view whose background is the rounded frame from TmbRoundedFrameDrawable.newDrawable, so
 * its instances share one frame state while that cached state stays reachable.
 */
package com.branerex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TmbRoundedFrameView extends View {

    public TmbRoundedFrameView(Context context) {
        this(context, null);
    }

    public TmbRoundedFrameView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbRoundedFrameView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Drawable bg = TmbRoundedFrameDrawable.newDrawable(context.getResources());
        setBackgroundDrawable(bg);
    }
}
