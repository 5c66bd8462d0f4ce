package com.branerex.util;

import android.content.Context;

import com.branerex.model.util.TmbJSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads files bundled in the app's assets.
 */
public class FileUtils {

	private static final TmbLogger logger = TmbLogger.getInstance(FileUtils.class.getSimpleName());

	/**
	 * The whole asset as UTF-8 text, or null when it is missing or cannot be read.
	 */
	public static String stringWithFile(Context context, String fileName) {
		if (context == null || fileName == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads until end of stream instead of relying on available(), which may report less
			// than the whole asset.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding only after all bytes are read keeps a multi-byte character that spans two
			// reads intact.
			return new String(out.toByteArray(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			logger.warn("stringWithFile(%s): %s", fileName, e);
			return null;
		} finally {
			// Closes on success and on failure; a failed close is ignored because the result is
			// already decided.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	/**
	 * The asset parsed as JSON, or null when it is missing or cannot be read.
	 */
	public static TmbJSON jsonWithFile(Context context, String fileName) {
		String text = stringWithFile(context, fileName);
		if (text == null) {
			return null;
		}
		return TmbJSON.jsonWithJSONString(text);
	}
}
