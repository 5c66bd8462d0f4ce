package com.branerex.model.obj;

/**
 * An obj which contains the path string ({@link #title}), item string
 * ({@link #subTitle}).
 */
public class TmbTitle {

	/**
	 * Path string; subTitle holds the item string.
	 */
	public String title;
	public String subTitle;

}
