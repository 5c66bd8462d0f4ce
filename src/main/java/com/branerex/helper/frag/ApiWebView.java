/*
 * Declares an empty interface with no methods.
 */
package com.branerex.helper.frag;

public interface ApiWebView {
}
