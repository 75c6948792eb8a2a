/*
 * A complaint choice that pairs display text with its value, parcelled as a single Gson JSON
 * string.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class ComplaintType implements Parcelable {
	private String text;
	private String value;

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 整个对象以 JSON 写入 Parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both fields go into one JSON string, so the reader needs only a single readString.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<ComplaintType> CREATOR = new Creator<ComplaintType>() {
		@Override
		public ComplaintType createFromParcel(Parcel in) {
			// A field missing from the JSON comes back as null.
			return new Gson().fromJson(in.readString(), ComplaintType.class);
		}

		@Override
		public ComplaintType[] newArray(int size) {
			return new ComplaintType[size];
		}
	};
}
