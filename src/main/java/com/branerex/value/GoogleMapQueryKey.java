/*
 * Three string constants, keys for start, end and zoom.
 */
package com.branerex.value;

public interface GoogleMapQueryKey {
	String START	= "saddr";
	String END		= "daddr";
	String ZOOM		= "zoom";
}
