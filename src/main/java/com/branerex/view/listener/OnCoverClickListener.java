/*
 * Item click listener for covers. It logs the clicked cover and passes it to TmbScreenManager's
 * static handler. The clicked view and position are not used for the result.
 */
package com.branerex.view.listener;

import android.view.View;

import com.branerex.activity.TmbActivity;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.obj.TmbCover;
import com.branerex.util.TmbLogger;

public class OnCoverClickListener implements TmbOnItemClickListener<TmbCover> {

	static final private TmbLogger logger = TmbLogger.getInstance(OnCoverClickListener.class.getSimpleName());

	/*
	 * members
	 */

	private TmbActivity mActivity;

	/*
	 * constructors
	 */

	public OnCoverClickListener(TmbActivity activity) {
		mActivity = activity;
	}

	/*
	 * implements TmbOnItemClickListener
	 */
	@Override
	public void onItemClick(final View view, int position, TmbCover cover) {
		logger.debug("onCoverClick(coverView: %s)", cover);
		TmbScreenManager.handleTmbCover(cover);
	}

}
