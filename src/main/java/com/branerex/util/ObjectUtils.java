package com.branerex.util;

public class ObjectUtils {

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not.
	 */
	public static boolean equals(Object a, Object b) {
		// a == b covers two nulls and the same instance before equals is called.
		return a == b || (a != null && a.equals(b));
	}
}
