/*
 * Describes one image to upload. Path, name and the post flag can be changed; width and height are
 * read-only.
 */
package com.ralmerex.model;

public class ProductImage {
	private String imagePath;
	private String imageName;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set to true or false by OssUploadCallback when an upload succeeds or fails.
	 */
	private boolean post;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public boolean isPost() {
		return post;
	}

	public void setPost(boolean post) {
		this.post = post;
	}
}
