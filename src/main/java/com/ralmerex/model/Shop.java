/*
 * Represents a shop with its product total and product list. Like Region, it crosses Android
 * components as one Gson JSON string. The nested Product list travels inside that string.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class Shop implements Parcelable {
	private int shopId;
	private String shopName;
	private double productAmount;
	private List<Product> productList;

	public int getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public double getProductAmount() {
		return productAmount;
	}

	public List<Product> getProductList() {
		return productList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 整个对象以 JSON 写入 Parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The product list is written as part of this one string.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<Shop> CREATOR = new Creator<Shop>() {
		@Override
		public Shop createFromParcel(Parcel in) {
			// Rebuilds the shop and its products from the single string.
			return new Gson().fromJson(in.readString(), Shop.class);
		}

		@Override
		public Shop[] newArray(int size) {
			return new Shop[size];
		}
	};
}
