/*
 * Declares showLoading and showRetry, plus a Listener whose callbacks receive the view.
 */
package com.branerex.view;

public interface LoadingRetryView {
	public void showLoading();

	public void showRetry();

	public interface Listener {
		public void onLoading(LoadingRetryView view);

		public void onRetry(LoadingRetryView view);
	}
}
