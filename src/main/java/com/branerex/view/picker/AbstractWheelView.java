/*
 * Switches the wheel between an active and an idle look. A finger down or an animated scroll
 * cancels any running fade and shows the items at coefficient 1 and the dividers at the active
 * alpha. A tap without scrolling, or the end of a scroll after snapping, starts two animators.
 * Over FADE_DURATION they bring the coefficient from 1 to 0 and the divider alpha from active to
 * dimmed. Both bitmaps are kept at the view's size, on size change and before every draw, so
 * subclasses can draw into them.
 */
package com.branerex.view.picker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.branerex.app.R;

/**
 * Wheel drawn through two off-screen bitmaps: the items (mSpinBitmap), faded towards the sides by
 * mSelectorWheelPaint while idle, and the selection dividers (mSeparatorsBitmap), faded by
 * mSeparatorsPaint. Both paints mask with DST_IN. While the wheel is touched or scrolled the items
 * are shown at full strength; afterwards they fade back.
 */
public abstract class AbstractWheelView extends AbstractWheel {

    /**
     * Defaults used by initAttributes when an attribute is absent; DEF_ITEM_PADDING goes to
     * getDimensionPixelSize, so it is in pixels.
     */
    protected static final int DEF_ITEMS_DIMMED_ALPHA = 60;
    /**
     * With both divider defaults at 70, the divider fade keeps the same alpha unless the
     * attributes set different values.
     */
    protected static final int DEF_SELECTION_DIVIDER_ACTIVE_ALPHA = 70;
    protected static final int DEF_SELECTION_DIVIDER_DIMMED_ALPHA = 70;
    protected static final int DEF_ITEM_OFFSET_PERCENT = 10;
    protected static final int DEF_ITEM_PADDING = 10;

    /** Fade-back duration after touch or scroll (ms). */
    private static final long FADE_DURATION = 750;

    // Set from the constructor (initAttributes / initData), so no field initializers here: they
    // would run after the superclass constructor and overwrite the values.
    protected int mItemsDimmedAlpha;
    protected int mSelectionDividerActiveAlpha;
    protected int mSelectionDividerDimmedAlpha;
    protected int mItemOffsetPercent;
    protected int mItemsPadding;
    protected Drawable mSelectionDivider;

    protected Paint mSelectorWheelPaint;
    protected Paint mSeparatorsPaint;

    protected Bitmap mSpinBitmap;
    protected Bitmap mSeparatorsBitmap;

    private ValueAnimator mDimSelectorWheelAnimator;
    private ValueAnimator mFadeOutSeparatorsAnimator;

    public AbstractWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the AbstractWheel constructor. It reads the same styleable again after super has
     * taken visibleItems and isCyclic.
     */
    @Override
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        super.initAttributes(attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
        mItemsDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_itemsDimmedAlpha, DEF_ITEMS_DIMMED_ALPHA);
        mSelectionDividerActiveAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerActiveAlpha,
                DEF_SELECTION_DIVIDER_ACTIVE_ALPHA);
        mSelectionDividerDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerDimmedAlpha,
                DEF_SELECTION_DIVIDER_DIMMED_ALPHA);
        mItemOffsetPercent = a.getInt(R.styleable.AbstractWheelView_itemOffsetPercent, DEF_ITEM_OFFSET_PERCENT);
        mItemsPadding = a.getDimensionPixelSize(R.styleable.AbstractWheelView_itemsPadding, DEF_ITEM_PADDING);
        mSelectionDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
        a.recycle();
    }

    /**
     * Runs after initAttributes in the constructor, so mSelectionDividerDimmedAlpha already holds
     * its attribute value when the separators paint is set up.
     */
    @Override
    protected void initData(Context context) {
        super.initData(context);

        mSeparatorsPaint = new Paint();
        mSeparatorsPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The dividers start at the dimmed alpha, which is also where fadeBack ends.
        mSeparatorsPaint.setAlpha(mSelectionDividerDimmedAlpha);

        mSelectorWheelPaint = new Paint();
        mSelectorWheelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Sets how strongly the items are shown: 0 idle (sides dimmed to mItemsDimmedAlpha), 1 all at
     * full strength. Implementations set the shader of mSelectorWheelPaint.
     */
    public abstract void setSelectorPaintCoeff(float coeff);

    /**
     * Called on every frame of the divider animator; invalidate makes the next draw use the new
     * alpha.
     */
    public void setSeparatorsPaintAlpha(int alpha) {
        mSeparatorsPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Also reached through scroll() for programmatic scrolls. The fade animators are cancelled
     * first so a running one cannot overwrite the active values on its next frame.
     */
    @Override
    protected void onScrollTouched() {
        cancelAnimators();
        setSelectorPaintCoeff(1f);
        setSeparatorsPaintAlpha(mSelectionDividerActiveAlpha);
    }

    /**
     * AbstractWheel calls this only when no scroll was performed, so a plain tap fades back here;
     * a drag fades back in onScrollFinished once snapping ends.
     */
    @Override
    protected void onScrollTouchedUp() {
        fadeBack();
    }

    @Override
    protected void onScrollFinished() {
        fadeBack();
    }

    /**
     * Nulling the fields lets cancelAnimators and fadeBack run any number of times in a row.
     */
    private void cancelAnimators() {
        if (mDimSelectorWheelAnimator != null) {
            mDimSelectorWheelAnimator.cancel();
            mDimSelectorWheelAnimator = null;
        }
        if (mFadeOutSeparatorsAnimator != null) {
            mFadeOutSeparatorsAnimator.cancel();
            mFadeOutSeparatorsAnimator = null;
        }
    }

    private void fadeBack() {
        cancelAnimators();
        mDimSelectorWheelAnimator = ValueAnimator.ofFloat(1f, 0f);
        mDimSelectorWheelAnimator.setDuration(FADE_DURATION);
        mDimSelectorWheelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast is to Float because the animator was built with ofFloat.
                setSelectorPaintCoeff((Float) animation.getAnimatedValue());
            }
        });
        mDimSelectorWheelAnimator.start();

        // Built with ofInt, so the animated value is an Integer.
        mFadeOutSeparatorsAnimator = ValueAnimator.ofInt(mSelectionDividerActiveAlpha, mSelectionDividerDimmedAlpha);
        mFadeOutSeparatorsAnimator.setDuration(FADE_DURATION);
        mFadeOutSeparatorsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSeparatorsPaintAlpha((Integer) animation.getAnimatedValue());
            }
        });
        mFadeOutSeparatorsAnimator.start();
    }

    /**
     * After a resize the bitmaps are made for the new size and the items are set back to the idle
     * look (coefficient 0).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ensureBitmaps();
        setSelectorPaintCoeff(0f);
    }

    /**
     * At zero width or height nothing is created, since createBitmap needs positive sizes. A
     * bitmap is replaced only when its size differs, so repeated draws reuse it.
     */
    private void ensureBitmaps() {
        final int w = getWidth();
        final int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mSpinBitmap == null || mSpinBitmap.getWidth() != w || mSpinBitmap.getHeight() != h) {
            mSpinBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (mSeparatorsBitmap == null || mSeparatorsBitmap.getWidth() != w || mSeparatorsBitmap.getHeight() != h) {
            mSeparatorsBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * The bitmaps are ensured before super.onDraw, which reaches drawItems, so a subclass never
     * draws into a missing or wrongly sized bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        ensureBitmaps();
        super.onDraw(canvas);
    }
}
