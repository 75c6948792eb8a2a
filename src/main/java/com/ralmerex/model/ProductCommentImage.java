/*
 * Holds the file value of one review image.
 */
package com.ralmerex.model;

public class ProductCommentImage {
	private String imagefile;

	public String getImagefile() {
		return imagefile;
	}
}
