/*
 * Abstract base whose action callbacks all have empty bodies, so subclasses override only the
 * actions they handle. Like, dislike and bookmark also pass a boolean flag.
 */
package com.branerex.view.listener;

import com.branerex.model.obj.TmbObj;

/**
 * Handle action events for a TmbObj.
 */
abstract public class TmbObjActionListener {

	public void onLike(TmbObj obj, boolean liked) {
	}

	public void onDislike(TmbObj obj, boolean disliked) {
	}

	public void onComment(TmbObj obj) {
	}

	public void onBookmark(TmbObj obj, boolean enabled) {
	}

	public void onShare(TmbObj obj) {
	}

	public void onUser(TmbObj obj) {
	}

}
