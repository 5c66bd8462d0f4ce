package com.branerex.view.imagezoom.service;

/**
 * Define the image request.
 */
public interface ImageService {

	/**
	 * Prepare the file structure used to store the images.
	 */
	public void prepareFileStructure();

}
