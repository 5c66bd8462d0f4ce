/*
 * Single-method callback that receives the clicked TmbSubMore item.
 */
package com.branerex.view.listener;

import com.branerex.model.obj.TmbSubMore;

public interface TmbMessageSubMoreOnClickListener {
	public void onClick(TmbSubMore item);
}
