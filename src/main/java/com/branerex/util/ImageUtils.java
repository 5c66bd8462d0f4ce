package com.branerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.branerex.common.TmbApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

	private static final TmbLogger logger = TmbLogger.getInstance(ImageUtils.class.getSimpleName());

	private static final String FOLDER_NAME = "Branerex";

	/**
	 * Writes the bitmap as fileName.png into DCIM/Branerex. Where that shared folder cannot be
	 * written (scoped storage), the app's own external Pictures/Branerex folder is used instead.
	 * Returns the file, or null if the bitmap is null or no folder could be written.
	 */
	public static File saveBitmapToPng(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		File dirDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// A null result here means the shared folder could not be created or written, which sends
		// the write to the app folder.
		File pngFile = saveBitmapToPngInDir(bitmap, new File(dirDCIM, FOLDER_NAME), fileName);
		if (pngFile == null) {
			// Without an application context the fallback is skipped and null is returned.
			Context context = TmbApp.get();
			File dirPictures = context != null
					? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
			if (dirPictures != null) {
				pngFile = saveBitmapToPngInDir(bitmap, new File(dirPictures, FOLDER_NAME), fileName);
			}
		}
		return pngFile;
	}

	private static File saveBitmapToPngInDir(Bitmap bitmap, File dir, String fileName) {
		// A folder that neither exists nor can be created ends this attempt with null.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// An existing file of the same name is overwritten.
		File pngFile = new File(dir, fileName + ".png");
		OutputStream os = null;
		try {
			os = new FileOutputStream(pngFile);
			// compress returning false counts as failure, so the caller moves on to the fallback
			// folder.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			return ok ? pngFile : null;
		} catch (IOException e) {
			logger.warn("saveBitmapToPng(%s): %s", pngFile, e);
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
