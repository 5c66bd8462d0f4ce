/*
 * Orders query-key strings by their TmbSearchKey values, and falls back to plain string order only
 * when both are UNKNOWN. Being Serializable lets a sorted map that holds this comparator be
 * serialized.
 */
package com.branerex.util;

import com.branerex.enums.TmbSearchKey;

import java.io.Serializable;
import java.util.Comparator;

public class TmbSearchKeyComparator implements Serializable, Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		TmbSearchKey lhk = TmbSearchKey.getKey(lhs);
		TmbSearchKey rhk = TmbSearchKey.getKey(rhs);
		int result = (lhk == TmbSearchKey.UNKNOWN && rhk == TmbSearchKey.UNKNOWN) ? lhs.compareTo(rhs)
				: lhk.compareTo(rhk);
		return result;
	}
}
