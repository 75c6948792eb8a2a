/*
 * Read-only row data for LoadMoreAdapter: product id, name, default image path and activity price,
 * with getters and no setters.
 */
package com.ralmerex.model;

public class ActivityProduct {
	private int productId;
	private String productName;
	private String imgDefault;
	private double activePrice;

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public double getActivePrice() {
		return activePrice;
	}
}
