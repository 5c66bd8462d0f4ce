/*
 * Animates a bar image so it covers the range from start to end out of max equal slots. Each call
 * builds a scale and a translate animation that run from the bar's previous scale and offset to
 * the new ones. fillAfter keeps the bar in its final position, and the new values are saved as the
 * starting point for the next call.
 */
package com.branerex.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branerex.app.R;

/**
 * A simple indicator to show the selected time section
 */
public class TmbTimePickerIndicator extends FrameLayout {
    private static final int ANIMATION_DURATION_MILLIS = 500;
    /**
     * The number of slots the full width is split into; the constructor sets it to 4.
     */
    private int max;
    private ImageView indicatorBar;

    /**
     * The last range applied. A call with the same start and end returns without animating.
     */
    private int mCurrentStart;
    private int mCurrentEnd;
    private float oldScaleX;
    private float oldTranslateX;

    public TmbTimePickerIndicator(Context context) {
        this(context, null);
    }

    public TmbTimePickerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbTimePickerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.tmb_search_timepicker_indicator, this);
        indicatorBar = (ImageView) findViewById(R.id.time_indicator_bar);
        setMax(4);
        oldScaleX = 1.0f;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setFullIndication(boolean animate) {
        setIndication(0, max, animate);
    }

    public void setIndication(int start, int end, boolean animate) {
        if (start == mCurrentStart && mCurrentEnd == end) {
            return;
        }

        mCurrentStart = start;
        mCurrentEnd = end;

        // For example, start 1, end 2 and max 4 give 0.25, a quarter-width bar.
        float newScaleX = (float) (end - start) / (float) max; // default = 1.0f when end = max and start = 0

        float newTranslateX = 0f;
        // The offsets are fixed quarters of the parent width whatever max is; any start other than
        // 0 to 3 gets offset 0. For example, start 2 moves the bar half the parent width to the
        // right.
        if (start == 0) {
            newTranslateX = 0f;
        } else if (start == 1) {
            newTranslateX = 0.25f;
        } else if (start == 2) {
            newTranslateX = 0.5f;
        } else if (start == 3) {
            newTranslateX = 0.75f;
        }

        // A duration of 0 jumps straight to the end state, which checkTimeSection uses.
        int duration = animate ? ANIMATION_DURATION_MILLIS : 0;

        // The pivot is the parent's left edge, so the bar shrinks toward the left and the
        // translate then places it.
        ScaleAnimation scaleAnim = new ScaleAnimation(oldScaleX, newScaleX, 1.0f, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        scaleAnim.setDuration(duration);

        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, oldTranslateX, //from
                Animation.RELATIVE_TO_PARENT, newTranslateX, // to
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnim.setDuration(duration);

        AnimationSet translateScaleAnim = new AnimationSet(true);
        // An animation does not change layout, so without fillAfter the bar would snap back to
        // full width when it ends.
        translateScaleAnim.setFillAfter(true);
        translateScaleAnim.addAnimation(scaleAnim);
        translateScaleAnim.addAnimation(translateAnim);
        indicatorBar.startAnimation(translateScaleAnim);

        // Saved so the next animation starts from where this one ended.
        oldScaleX = newScaleX;
        oldTranslateX = newTranslateX;
    }
}
