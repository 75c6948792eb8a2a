/*
 * Represents a region tree, where each region may hold child regions. It is passed between Android
 * components by turning the whole object into one JSON string with Gson.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class Region implements Parcelable {
	private int regionId;
	private String regionName;
	private List<Region> children;

	public int getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public List<Region> getChildren() {
		return children;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 整个对象以 JSON 写入 Parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Gson writes children recursively, so one string carries the whole subtree.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<Region> CREATOR = new Creator<Region>() {
		@Override
		public Region createFromParcel(Parcel in) {
			// Reads the single string written above and rebuilds the tree from it.
			return new Gson().fromJson(in.readString(), Region.class);
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};
}
