/*
 * Declares one contract: objects that can hand back a Bitmap.
 */
package com.branerex.view.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	public abstract Bitmap getBitmap();
}
