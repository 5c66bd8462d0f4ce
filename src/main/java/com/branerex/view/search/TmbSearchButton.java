/*
 * A text switcher used as the search button that can flash an error. startShowErrorAnimation
 * disables the button, shows an error string and tints the background red. After a delay it fades
 * the tint toward orange while switching back to the search label. When the fade ends, the tint is
 * removed and the button is re-enabled, so taps are ignored for the whole sequence.
 */
package com.branerex.view.search;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.branerex.app.R;

public class TmbSearchButton extends TextSwitcher {

	public TmbSearchButton(Context context) {
		this(context, null);
	}
	
	public TmbSearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
	}
	
	public void startShowErrorAnimation() {
		
		setEnabled(false);
		setCurrentText(getResources().getString(R.string.err_vague));
		final int startColor = getResources().getColor(R.color.err_red);
		final int endColor 	 = getResources().getColor(R.color.orange);
		// mutate gives this view's drawable its own state, so the tint does not spread to other
		// views using the same resource.
		getBackground().mutate().setColorFilter(startColor, PorterDuff.Mode.SRC_ATOP);
			ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					getBackground().setColorFilter((Integer)animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
				}
			});
			
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					setText(getResources().getString(R.string.menu_search));
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					getBackground().setColorFilter(null);
					setEnabled(true);
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			// The delay reuses the animation duration resource, so the error text stays up that
			// long before the fade begins.
			animator.setStartDelay(getResources().getInteger(R.integer.err_color_anim_dur));
			animator.start();
	}
}
