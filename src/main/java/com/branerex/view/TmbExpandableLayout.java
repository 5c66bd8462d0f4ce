/*
 * Vertical layout whose first child is a clickable header that shows or hides the second child
 * with a height animation. After inflation, the header's click listener picks expand or collapse
 * from the content's current visibility, and show and hide run the same animations directly. Each
 * trigger sets isAnimationRunning and posts a reset after the animation duration, so other
 * triggers are ignored until that delay has passed. The animations change the content's layout
 * height frame by frame, set isOpened on the final frame, and report progress to the optional
 * AnimationListener.
 */
package com.branerex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class TmbExpandableLayout extends LinearLayout {

    /**
     * Blocks a second animation from starting. It is cleared by a Handler callback posted with the
     * same duration as the animation, not by the animation's own end.
     */
    private boolean isAnimationRunning = false;
    /**
     * Changes only on an animation's last frame or through setOpended, so it keeps its old value
     * while an animation is running.
     */
    private boolean isOpened = false;

    private View headerLayout;
    private View contentLayout;
    /**
     * The last animation started by expand or collapse. It is null until the first one starts, so
     * setLayoutAnimationListener has no effect before that.
     */
    private Animation animation;
    /**
     * Duration in milliseconds, used both by the animations and by the delayed reset of
     * isAnimationRunning.
     */
    private Integer duration;

    public TmbExpandableLayout(Context context) {

        this(context, null);
    }

    public TmbExpandableLayout(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public TmbExpandableLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        duration = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // Needs at least two inflated children: index 0 becomes the header and index 1 the
        // content.
        headerLayout = getChildAt(0);
        contentLayout = getChildAt(1);
        headerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimationRunning) {
                    // Visibility decides the direction rather than isOpened, because isOpened only
                    // changes on an animation's last frame.
                    if (contentLayout.getVisibility() == View.VISIBLE) {
                        collapse(contentLayout);
                    } else {
                        expand(contentLayout);
                    }

                    isAnimationRunning = true;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            isAnimationRunning = false;
                        }
                    }, duration);
                }
            }
        });

        // The content starts hidden, so the first header click expands it.
        contentLayout.setVisibility(GONE);
    }

    private void expand(final View v) {

        // Measures the content to get its full height before setting its height to zero and making
        // it visible, so the animation grows from nothing.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (mAnimationListener != null) {
                    mAnimationListener.onExpanded(interpolatedTime);
                }
                if (interpolatedTime == 1) {
                    isOpened = true;
                }
                // Intermediate frames set a fixed height; for example, targetHeight 200 at
                // interpolatedTime 0.25 gives 50. The last frame switches to WRAP_CONTENT so later
                // content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {

                return true;
            }
        };
        animation.setDuration(duration);
        v.startAnimation(animation);
    }

    private void collapse(final View v) {

        // Starts from the height measured in the last layout pass.
        final int initialHeight = v.getMeasuredHeight();
        animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (mAnimationListener != null) {
                    mAnimationListener.onCollapse(interpolatedTime);
                }
                // The last frame hides the view instead of setting its height to 0. The height
                // keeps its last intermediate value until expand overwrites it.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    isOpened = false;
                } else {
                    // Example: initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {

                return true;
            }
        };
        animation.setDuration(duration);
        v.startAnimation(animation);
    }

    public boolean isOpened() {

        return isOpened;
    }

    /**
     * Switches state at once, with no animation and without touching isAnimationRunning. Does
     * nothing when the state already matches.
     */
    public void setOpended(boolean opended) {

        if (isOpened != opended) {
            isOpened = opended;
            View contentLayout = this.contentLayout;
            if (isOpened) {
                // Opening here sets a MATCH_PARENT height, not the WRAP_CONTENT that an expand
                // ends with.
                contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs an animated expand with the same lock as a header click, but does not check whether the
     * content is already visible.
     */
    public void show() {

        if (!isAnimationRunning) {
            expand(contentLayout);
            isAnimationRunning = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    isAnimationRunning = false;
                }
            }, duration);
        }
    }

    public View getHeaderLayout() {

        return headerLayout;
    }

    public View getContentLayout() {

        return contentLayout;
    }

    /**
     * Runs an animated collapse with the same lock as a header click, whatever the current
     * visibility.
     */
    public void hide() {

        if (!isAnimationRunning) {
            collapse(contentLayout);
            isAnimationRunning = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    isAnimationRunning = false;
                }
            }, duration);

        }
    }

    /**
     * Attaches the platform listener only to the most recent expand or collapse animation.
     * Animations started later are new objects and do not get it.
     */
    @Override
    public void setLayoutAnimationListener(Animation.AnimationListener animationListener) {

        if (animation != null) {
            animation.setAnimationListener(animationListener);
        }
    }

    /**
     * Receives per-frame progress from 0 to 1 for both directions.
     */
    public void setAnimationListener(AnimationListener mAnimationListener) {

        this.mAnimationListener = mAnimationListener;
    }

    public interface AnimationListener {

        public void onExpanded(float interpolatedTime);

        public void onCollapse(float interpolatedTime);
    }

    private AnimationListener mAnimationListener;
}
