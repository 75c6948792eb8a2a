package com.ralmerex.model;

/**
 * Holds the file value of one review image, spelled imageFile.
 */
public class ProductCommentImage2 {
	private String imageFile;

	public String getImageFile() {
		return imageFile;
	}
}
