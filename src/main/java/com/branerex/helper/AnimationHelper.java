/*
 * Fades objects by animating their "alpha" property to 255 or 0 with an ObjectAnimator. One
 * animator is kept per target, so a new fade cancels the running one and starts from the current
 * value.
 */
package com.branerex.helper;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.WeakHashMap;

public class AnimationHelper {
    private static final String ALPHA = "alpha";

    /**
     * Keyed by target in a WeakHashMap, which holds one reused animator per object.
     */
    private WeakHashMap<Object, ObjectAnimator> mAnimatorMap = new WeakHashMap<>();
    private AccelerateInterpolator mAccelerate = new AccelerateInterpolator();
    private DecelerateInterpolator mDecelerate = new DecelerateInterpolator();

    public void fadeIn(Object target) {
        // 255 is fully opaque on an integer 0–255 alpha scale, so the target needs an int alpha
        // setter. Fading in decelerates and fading out accelerates.
        animate(target, ALPHA, 255, mDecelerate);
    }

    public void fadeOut(Object target) {
        animate(target, ALPHA, 0, mAccelerate);
    }

    private void animate(Object target, String name, int value, TimeInterpolator interpolator) {
        ObjectAnimator animator = getAnimator(target);
        if (animator == null) {
            animator = new ObjectAnimator();
            animator.setTarget(target);
            animator.setPropertyName(name);
            setAnimator(target, animator);
        } else {
            animator.cancel();
        }
        // Only the end value is given, so each run starts from the target's current alpha. For
        // example, a fade-out cancelled at 128 and then fadeIn runs from 128 to 255.
        animator.setIntValues(value);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    private ObjectAnimator getAnimator(Object target) {
        return mAnimatorMap.get(target);
    }

    private void setAnimator(Object target, ObjectAnimator animator) {
        mAnimatorMap.put(target, animator);
    }
}
