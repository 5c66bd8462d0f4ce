/*
 * String constants for a start and an end: name, address and coordinate.
 */
package com.branerex.value;

public interface CitymapperQueryKey {
	String START_NAME = "startname";
	String END_NAME = "endname";
	String START_ADDRESS = "startaddress";
	String END_ADDRESS = "endaddress";
	String START_COORD = "startcoord";
	String END_COORD = "endcoord";
}
