package com.branerex.view.imagezoom.service;

/**
 * Ensure you will be calling start() and stop() for the executor, or else this
 * library will not be executed
 */
public interface ThreadService {

	/**
	 * Run the given {@link Runnable}
	 */
	public void executImageRunnable(Runnable runnable);

	/**
	 * Initialize and start the image executor.
	 */
	public void startImageExecutor();

	/**
	 * Stop the image executor.
	 */
	public void stopImageExecutor();

}
