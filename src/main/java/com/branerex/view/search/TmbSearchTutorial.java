/*
 * A full-screen overlay image that fades in when attached to a container, and fades out and
 * removes itself when detached or tapped. Two flags mark an animation in progress. attach is
 * ignored while either flag is set, while detach is blocked only by another detach. isAttached is
 * false during both, so a tap during the fade in does not start a fade out.
 */
package com.branerex.view.search;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.branerex.app.R;

public class TmbSearchTutorial extends ImageView {
	
	private boolean isAttaching;
	private boolean isDetaching;
	
	public TmbSearchTutorial(Context context) {
		this(context, null);
	}
	
	public TmbSearchTutorial(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TmbSearchTutorial(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		setClickable(true);
	}

	@Override
	public boolean performClick()
	{
		if (isAttached()) detach();
		return super.performClick();
	}
    
    public boolean isAttached() {
    	return !isAttaching && !isDetaching && getParent() != null;
    }
    
    public void attach(ViewGroup container) {
    	if (isAttaching || isDetaching) return;
    	isAttaching = true;
    	
    	// Only a view without layout params gets MATCH_PARENT in both directions.
    	if (getLayoutParams() == null)
    		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		container.addView(this);
        final Animation showAnmiation = new AlphaAnimation(0.0f, 1.0f);
        // The fade in starts after a delay resource, and isAttaching stays true until it ends.
        showAnmiation.setStartOffset(getResources().getInteger(R.integer.search_tutorial_delay));
        showAnmiation.setInterpolator(new AccelerateInterpolator());
        showAnmiation.setDuration(getResources().getInteger(R.integer.search_tutorial_anim_dur));
        showAnmiation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            @Override
            public void onAnimationEnd(Animation animation)
            {
            	showAnmiation.setAnimationListener(null);
            	isAttaching = false;
            }
        });
        
		startAnimation(showAnmiation);
    }
    
    public void detach() {
    	// Only a second detach is ignored; one started during the fade in goes ahead.
    	if (isDetaching) return;
    	isDetaching = true;

    	animate()
    		.alpha(0.0f)
    		.setInterpolator(new DecelerateInterpolator())
    		.setDuration(getResources().getInteger(R.integer.search_tutorial_anim_dur))
    		.setListener(new Animator.AnimatorListener() {
    			@Override
    			public void onAnimationStart(Animator animation) {}
    			@Override
    			public void onAnimationRepeat(Animator animation) {}
    			@Override
    			public void onAnimationEnd(Animator animation) {
    				animation.removeListener(this);
                	// The parent check avoids removal when the view has no ViewGroup parent;
                	// isDetaching is cleared only after removal, so isAttached stays false until
                	// then.
                	if (getParent() instanceof ViewGroup)
                		((ViewGroup) getParent()).removeView(TmbSearchTutorial.this);
                	isDetaching = false;
    			}
    			@Override
    			public void onAnimationCancel(Animator animation) {}
    		}).start();
    }
    
}
