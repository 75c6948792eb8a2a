package com.ralmerex.model;

public class ActivityProduct {
	private int productId;

	public int getProductId() {
		return productId;
	}
}
