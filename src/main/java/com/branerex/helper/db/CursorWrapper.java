/*
 * Reads cursor columns by name, returning false, 0 or an empty string when the column is missing
 * or a string value is null.
 */
package com.branerex.helper.db;

import android.database.Cursor;

public class CursorWrapper {
	private Cursor mCursor;
	public CursorWrapper(Cursor cursor) {
		mCursor = cursor;
	}
	public boolean getBoolean(String key) {
		int idx = mCursor.getColumnIndex(key);
		// Only a stored 1 counts as true; 2 or -1 give false.
		return idx != -1 && mCursor.getInt(idx) == 1;
	}
	public int getInt(String key) {
		int idx = mCursor.getColumnIndex(key);
		return idx != -1 ? mCursor.getInt(idx) : 0;
	}
	public String getString(String key) {
		int idx = mCursor.getColumnIndex(key);
		if (idx == -1) {
			return "";
		}
		String r = mCursor.getString(idx);
		return r != null ? r : "";
	}
}
