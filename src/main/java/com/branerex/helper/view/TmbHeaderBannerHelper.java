/*
 * Drives a list header banner that stretches when the list is pulled past its top, springs back on
 * release, and shifts with a parallax effect while scrolling. The constructor sets the container
 * to its default height and registers three listeners on a TmbListViewItemHelper, which installs
 * them on the parent TmbListView once onAttachedToWindow is forwarded. Scroll, overscroll and the
 * release animation all resize through updateHeight, which keeps mCurHeight in step with the
 * layout params. After deleteReference, attach, detach and resizing do nothing.
 */
package com.branerex.helper.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.branerex.app.R;
import com.branerex.view.listview.TmbListView;

public class TmbHeaderBannerHelper {
    private View mView;
    private View mBanner;
    private TmbListViewItemHelper mHelper;
    private int mAnimDur;
    private int mOriHeight;
    private int mCurHeight;
    private int mMaxHeight;
    /**
     * Built on the first touch and then reused; it animates the height from mCurHeight back down
     * to mOriHeight.
     */
    private ValueAnimator mRestAnimator;

    public TmbHeaderBannerHelper(View container, View banner, int defaultHeight, int maxHeight) {
        Context context = container.getContext();
        mHelper = new TmbListViewItemHelper(container);
        mView = container;
        mBanner = banner;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Without layout params, the view is given MATCH_PARENT width before the height is set.
        if( params == null ) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            mView.setLayoutParams(params);
        }
        params.height = defaultHeight;
        mOriHeight = defaultHeight;
        mCurHeight = defaultHeight;
        mView.setLayoutParams(params);
        mMaxHeight = maxHeight;

        mAnimDur = context.getResources().getInteger(R.integer.page_actionBar_anim_dur);


        mHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // This runs only while the container is the list's first child, so rows further
                // down never resize or shift the banner.
                if( mHelper != null && mHelper.isHeader() ) {
                    // This is the height still visible below the list's top padding. updateHeight
                    // raises it to at least mOriHeight, so scrolling only returns a stretched
                    // header to its default and never shrinks it.
                    int height = (int) (mView.getBottom() - view.getPaddingTop());
                    updateHeight(height, true);
                    if (height < 0) {
                        height = 0;
                    }

                    // parallax: banner moves at half the scroll speed
                    float variedY = (mOriHeight - height) / 2f;
                    // With mOriHeight 300 and 100 pixels still visible, variedY is 100. A
                    // stretched header gives a negative difference, which is clamped so the banner
                    // is not shifted.
                    if (variedY < 0) {
                        variedY = 0;
                    }

                    mBanner.setTranslationY(variedY);
                }
            }
        });

        mHelper.setOverScrollByListener(new TmbListView.OverScrollByListener() {
            @Override
            public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                        int scrollRangeX, int scrollRangeY, int maxOverX, int maxOverY,
                                        boolean isTouchEvent) {
                // Pulling past the top reports a negative deltaY, so a deltaY of -20 grows the
                // header by 20 pixels, up to mMaxHeight.
                updateHeight( mCurHeight - deltaY, false );
                return false;
            }
        });

        mHelper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( mRestAnimator == null ) {
                    mRestAnimator = new ValueAnimator();
                    mRestAnimator.setDuration(mAnimDur);
                    mRestAnimator.setInterpolator(new DecelerateInterpolator());
                    mRestAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            updateHeight((Integer) animation.getAnimatedValue(), false);
                        }
                    });
                }

                // Releasing a stretched header starts the spring-back from the current height, and
                // a new press cancels it so dragging resumes from where it stopped. The listener
                // returns false, so the list still handles the touch.
                if( event.getAction() == MotionEvent.ACTION_UP ) {
                    if( mCurHeight > mOriHeight && !mRestAnimator.isStarted() ) {
                        mRestAnimator.setIntValues(mCurHeight, mOriHeight);
                        mRestAnimator.start();
                    }
                } else if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    if( mRestAnimator.isStarted() ) {
                        mRestAnimator.cancel();
                    }
                }
                return false;
            }
        });
    }

    public void onAttachedToWindow() {
        if( mHelper != null ) {
            mHelper.onAttachedToWindow();
        }
    }

    public void onDetachedFromWindow() {
        if( mHelper != null ) {
            mHelper.onDetachedFromWindow();
        }
    }

    /**
     * The height is clamped first to mMaxHeight and then up to mOriHeight, so the default wins if
     * maxHeight is below it. Params and mCurHeight change only on a real difference, and the
     * method returns whether they did. forceTop, set only on the scroll path, also moves the
     * view's top to the list's top padding before relayout.
     */
    private boolean updateHeight(int height, boolean forceTop) {
        boolean isUpdatedHeight = false;
        if( mHelper != null ) {
            TmbListView listView = mHelper.getAttachedListView();
            if (height > mMaxHeight) {
                height = mMaxHeight;
            }
            if (height < mOriHeight) {
                height = mOriHeight;
            }

            if (height != mCurHeight) {
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                params.height = height;
                mCurHeight = height;
                if( forceTop && listView != null )
                    mView.setTop(listView.getPaddingTop());
                mView.requestLayout();
                isUpdatedHeight = true;
            }
        }
        return isUpdatedHeight;
    }

    /**
     * The listeners are cleared on the helper before it is dropped; afterwards the attach and
     * detach calls and updateHeight do nothing.
     */
    public void deleteReference() {
        mHelper.setOnScrollListener(null);
        mHelper.setOnTouchListener(null);
        mHelper.setOverScrollByListener(null);
        mHelper = null;
    }
}
