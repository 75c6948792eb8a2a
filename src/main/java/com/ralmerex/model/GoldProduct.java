/*
 * Carries a product id, a default image string and two prices, activePrice and cprice, as doubles;
 * the class only stores and returns them, with no checks or rounding.
 */
package com.ralmerex.model;

public class GoldProduct {

	private int productId;
	private String imgDefault;
	private double activePrice;
	private double cprice;
	
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getImgDefault() {
		return imgDefault;
	}
	public void setImgDefault(String imgDefault) {
		this.imgDefault = imgDefault;
	}
	public double getActivePrice() {
		return activePrice;
	}
	public void setActivePrice(double activePrice) {
		this.activePrice = activePrice;
	}
	public double getCprice() {
		return cprice;
	}
	public void setCprice(double cprice) {
		this.cprice = cprice;
	}
}
