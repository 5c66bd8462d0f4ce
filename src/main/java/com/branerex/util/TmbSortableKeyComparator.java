/*
 * Sorts strings by the TmbSortableKey each maps to, using the enum's declaration order. Two
 * strings that both map to UNKNOWN fall back to natural string order. When only one is UNKNOWN,
 * its place is set by where UNKNOWN sits in the enum.
 */
package com.branerex.util;

import com.branerex.enums.TmbSortableKey;

import java.util.Comparator;

public class TmbSortableKeyComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		TmbSortableKey keyA = TmbSortableKey.getKey(a);
		TmbSortableKey keyB = TmbSortableKey.getKey(b);
		if (keyA == TmbSortableKey.UNKNOWN && keyB == TmbSortableKey.UNKNOWN) {
			return a.compareTo(b);
		} else {
			return keyA.compareTo(keyB);
		}
	}
}
