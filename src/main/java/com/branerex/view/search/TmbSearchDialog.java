/*
 * Base for the search dialogs: it applies the dialog theme, ignores touches until the opening
 * animation time has passed, and sends a page view each time the dialog starts. Subclasses supply
 * the screen through getScreen and set mIsDigest and mSearchAdv, which decide the ref value.
 */
package com.branerex.view.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import com.branerex.app.R;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;

public abstract class TmbSearchDialog extends Dialog {
	
	protected Context mContext;
	protected boolean mIsDigest;
	protected boolean mSearchAdv;
	private boolean mAnimationFinished;
	
	public TmbSearchDialog(Context context) {
		super(context, R.style.TmbTheme_Dialog);
		mContext = context;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mAnimationFinished = true;
			}
		}, getContext().getResources().getInteger(R.integer.search_dialog_anim_dur));
		
		// getScreen is called from this constructor, before subclass constructors run, so
		// overrides must not rely on subclass fields.
		mTmbUrl = new TmbUrl(getScreen());
	}
	
	public void setSearchAdv(boolean isSearchAdv) {
		mSearchAdv = isSearchAdv;
	}

	private TmbUrl mTmbUrl;
    protected abstract TmbUrl.Screen getScreen();
	
	@Override
	public void onStart()
	{
		super.onStart();

		trackPageView();
	}

    public void trackPageView()
    {
		// Digest takes precedence over advanced; anything else is reported as basic.
		if (mIsDigest)
		{
			mTmbUrl.getQueryMap().put("ref", "digest");
		}
		else if (mSearchAdv)
		{
			mTmbUrl.getQueryMap().put("ref", "advance");
		}
		else
		{
			mTmbUrl.getQueryMap().put("ref", "basic");
		}

		TmbGATracker.trackPageView(mTmbUrl);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mAnimationFinished && super.dispatchTouchEvent(ev);
	}

}
