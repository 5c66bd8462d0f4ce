/*
 * Helpers over TmbJSON: collecting integers from an array and comparing two values by their string
 * form.
 */
package com.branerex.model.util;

import java.util.ArrayList;
import java.util.List;

public class TmbJSONUtils {

	public static List<Integer> integersWithJSON(TmbJSON jsonArray) {
		List<Integer> result = new ArrayList<Integer>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.size(); i++) {
				TmbJSON json = jsonArray.jsonAtIndex(i);
				if (json != null) {
					// Null elements are skipped; -1 is the fallback, so any element yielding -1,
					// stored or not, is left out.
					Integer integer = json.integerWithPath(new ArrayList<Object>(), -1);
					if (integer.intValue() != -1)
						result.add(integer);
				}
			}
		}
		return result;
	}

	public static boolean isJsonStringEquals(TmbJSON tmb1, TmbJSON tmb2) {
		if(tmb1 == tmb2) return true;
		
		if(tmb1 == null || tmb2 == null) return false;
		
		String str1 = tmb1.toString();
		String str2 = tmb2.toString();
		
		return str1.equals(str2);
	}
}
