/*
 * Lets a result report through isEmpty whether it holds no data.
 */
package com.branerex.model.result;

public interface TmbNonPageResult {

	public boolean isEmpty();
}
