/*
 * Shipping address record that travels between screens as a Parcelable. It writes itself as one
 * Gson JSON string and is rebuilt from that string by Gson, so every field is carried without
 * hand-written parcel code for each field.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Address implements Parcelable {
	private int shipAddressId;
	private int regionId;
	private String shipName;
	private String mobile;
	private String address;
	private String provinceName;
	private String cityName;
	private String regionName;

	public int getShipAddressId() {
		return shipAddressId;
	}

	public int getRegionId() {
		return regionId;
	}

	public String getShipName() {
		return shipName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getRegionName() {
		return regionName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 整个对象以 JSON 写入 Parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// One string is the only thing written, and createFromParcel reads exactly one string
		// back.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			// A field absent from the JSON keeps its Java default, such as 0 or null.
			return new Gson().fromJson(in.readString(), Address.class);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
}
