/*
 * Four display states of a request: result, loading, empty or retry.
 */
package com.branerex.view.request;

public enum RequestState {
    RESULT, LOADING, EMPTY, RETRY,
}
