/*
 * Coupon data with price, fullAmount, and start and end dates kept as strings. It is parcelled as
 * a single Gson JSON string.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class CouponModel implements Parcelable {
	private double price;
	private double fullAmount;
	private String startDate;
	private String endDate;

	public double getPrice() {
		return price;
	}

	public double getFullAmount() {
		return fullAmount;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 整个对象以 JSON 写入 Parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The doubles cross the parcel as JSON numbers, while the dates stay in whatever text form
		// they arrived in.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<CouponModel> CREATOR = new Creator<CouponModel>() {
		@Override
		public CouponModel createFromParcel(Parcel in) {
			return new Gson().fromJson(in.readString(), CouponModel.class);
		}

		@Override
		public CouponModel[] newArray(int size) {
			return new CouponModel[size];
		}
	};
}
