/*
 * Shop coupon record with getters only: coupon and shop ids, shop name, price, full-amount
 * description and needMoney.
 */
package com.ralmerex.model;

public class Coupon {
	private int couponId;
	private int shopId;
	private String shopName;
	private double price;
	private String fullAmountDesc;
	private double needMoney;

	public int getCouponId() {
		return couponId;
	}

	public int getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public double getPrice() {
		return price;
	}

	public String getFullAmountDesc() {
		return fullAmountDesc;
	}

	public double getNeedMoney() {
		return needMoney;
	}
}
