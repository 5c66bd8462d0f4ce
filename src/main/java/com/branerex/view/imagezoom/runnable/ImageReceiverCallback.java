/*
 * Callback through which a bitmap is delivered with its position and image ID.
 */
package com.branerex.view.imagezoom.runnable;

import android.graphics.Bitmap;

public interface ImageReceiverCallback {
	public abstract void updateToView(final Bitmap bitmap, final int position, final String imageID);
}
