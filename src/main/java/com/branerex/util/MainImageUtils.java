package com.branerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Image effects for the app's screens.
 */
public class MainImageUtils {

	private static final TmbLogger logger = TmbLogger.getInstance(MainImageUtils.class.getSimpleName());

	/**
	 * Box-blur passes; three passes come close to a Gaussian blur.
	 */
	private static final int BLUR_PASSES = 3;

	/**
	 * Blurred results kept by source bitmap and radius, up to 1/16 of the heap.
	 */
	private static final LruCache<String, Bitmap> sBlurCache = new LruCache<String, Bitmap>(
			(int) Math.max(1, Runtime.getRuntime().maxMemory() / 1024 / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// At least 1, so very small bitmaps still count towards the limit.
			return Math.max(1, value.getByteCount() / 1024);
		}
	};

	/**
	 * Returns a blurred copy of originalBitmap; radius is in pixels (below 1 gives an unblurred
	 * copy). The source is left untouched. A null bitmap returns null. The same source and radius
	 * give the cached copy.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap originalBitmap, float radius) {
		if (originalBitmap == null) {
			return null;
		}
		// A changed source gets a new generation id and misses the cache; radius goes in
		// unrounded, so 2.4 and 2.0 are separate entries though both blur with 2.
		String key = System.identityHashCode(originalBitmap) + "_" + originalBitmap.getGenerationId()
				+ "_" + radius;
		Bitmap blurred = sBlurCache.get(key);
		// A recycled cached bitmap is rebuilt and replaces the entry.
		if (blurred != null && !blurred.isRecycled()) {
			return blurred;
		}

		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		int r = Math.round(radius);
		logger.debug("blurBitmap(%sx%s, radius: %s)", width, height, r);

		// Two int arrays of width by height: 1000×1000 needs 4 MB here and 4 MB more for the
		// buffer.
		int[] pixels = new int[width * height];
		originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		if (r >= 1 && width > 0 && height > 0) {
			int[] buffer = new int[width * height];
			// Rows go from pixels into buffer, columns from buffer back into pixels, so pixels
			// holds the result after every pass.
			for (int pass = 0; pass < BLUR_PASSES; pass++) {
				boxBlurHorizontal(pixels, buffer, width, height, r);
				boxBlurVertical(buffer, pixels, width, height, r);
			}
		}
		// Always ARGB_8888 whatever the source config, matching the packed ARGB ints from
		// getPixels.
		blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		sBlurCache.put(key, blurred);
		return blurred;
	}

	/**
	 * Averages each pixel with r neighbours on either side in its row; edges repeat the border
	 * pixel.
	 */
	private static void boxBlurHorizontal(int[] in, int[] out, int width, int height, int r) {
		// The window is 2r + 1 pixels wide: r = 2 averages 5.
		int window = 2 * r + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Fills the sum for x = 0 over [-r, r], with indices clamped to the row.
			for (int i = -r; i <= r; i++) {
				int p = in[row + clamp(i, width)];
				// >>> keeps the alpha byte from sign-extending.
				sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Integer division truncates, so averages round down.
				out[row + x] = ((sa / window) << 24) | ((sr / window) << 16)
						| ((sg / window) << 8) | (sb / window);
				// After writing x the window slides to x + 1: the pixel at x - r leaves and the
				// one at x + r + 1 enters, so a row costs O(width) whatever r is.
				int pOut = in[row + clamp(x - r, width)];
				int pIn = in[row + clamp(x + r + 1, width)];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	/**
	 * As boxBlurHorizontal, down each column.
	 */
	private static void boxBlurVertical(int[] in, int[] out, int width, int height, int r) {
		int window = 2 * r + 1;
		for (int x = 0; x < width; x++) {
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[clamp(i, height) * width + x];
				sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
			}
			for (int y = 0; y < height; y++) {
				out[y * width + x] = ((sa / window) << 24) | ((sr / window) << 16)
						| ((sg / window) << 8) | (sb / window);
				int pOut = in[clamp(y - r, height) * width + x];
				int pIn = in[clamp(y + r + 1, height) * width + x];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	/**
	 * Indices outside 0..size-1 take the nearest edge, which repeats the border pixels.
	 */
	private static int clamp(int i, int size) {
		return i < 0 ? 0 : (i >= size ? size - 1 : i);
	}
}
