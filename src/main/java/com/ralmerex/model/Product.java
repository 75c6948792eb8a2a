/*
 * Holds one product entry with read-only fields. The class has no setters and no constructor
 * arguments, so its values can only be filled from outside, for example by a reflective JSON
 * mapper. Primitive fields keep 0 when never filled.
 */
package com.ralmerex.model;

public class Product {
	private int productId;
	private String imgDefault;
	private String productName;
	private String productSn;
	private String shopName;
	/**
	 * Three separate price fields; no code here relates them or picks one.
	 */
	private double activePrice;
	private double cprice;
	private double oldPrice;
	private String disCountDesc;
	/**
	 * These int flags and codes are returned as raw numbers, so callers decide what each value
	 * means.
	 */
	private int isGold;
	private int isUnion;
	private int isplatSelf;
	private int stocknum;
	private int productBelong;
	private int saleState;
	private int skuId;
	private int buyNum;

	public int getProductId() {
		return productId;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductSn() {
		return productSn;
	}

	public String getShopName() {
		return shopName;
	}

	public double getActivePrice() {
		return activePrice;
	}

	public double getCprice() {
		return cprice;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public String getDisCountDesc() {
		return disCountDesc;
	}

	public int getIsGold() {
		return isGold;
	}

	public int getIsUnion() {
		return isUnion;
	}

	public int getIsplatSelf() {
		return isplatSelf;
	}

	public int getStocknum() {
		return stocknum;
	}

	public int getProductBelong() {
		return productBelong;
	}

	public int getSaleState() {
		return saleState;
	}

	public int getSkuId() {
		return skuId;
	}

	public int getBuyNum() {
		return buyNum;
	}
}
