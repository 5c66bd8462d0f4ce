package com.branerex.helper;

/**
 * Callback for asynchronous work: progress updates, then success or an error message.
 */
public interface AsyncCallback {

    public void onProgressUpdate(int progress);
    public void onSuccess();
    public void onError(String msg);

}
