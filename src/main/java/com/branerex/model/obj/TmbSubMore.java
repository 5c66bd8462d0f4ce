/*
 * Pairs a message id with one of three display kinds, as a plain serializable holder read and
 * written through getters and setters.
 */
package com.branerex.model.obj;

import java.io.Serializable;

/**
 * This class is for saving the sub message more information
 */
public class TmbSubMore implements Serializable {
	
	private String mid;
	/**
	 * Null until setDisplayType is called.
	 */
	private DisplayType displayType;

	public DisplayType getDisplayType() {
		return displayType;
	}

	public void setDisplayType(DisplayType displayType) {
		this.displayType = displayType;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public enum DisplayType {
		RETRY,
		VIEW_REPLIES, 
		VIEW_MORE_REPLIES
	}
}
