/*
 * Holds one product review with author, text and a list of images.
 */
package com.ralmerex.model;

import java.util.List;

public class ProductComment2 {
	private String avatar;
	private String memberName;
	private String reviewContent;
	/**
	 * Stays null when never filled, so callers must check it before iterating.
	 */
	private List<ProductCommentImage2> commentImageList;

	public String getAvatar() {
		return avatar;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public List<ProductCommentImage2> getCommentImageList() {
		return commentImageList;
	}
}
