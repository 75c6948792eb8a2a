/*
 * Category tree node holding a name and its child categories, parcelled as one Gson JSON string,
 * so the whole subtree travels with the node.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class Category implements Parcelable {
	private String categoryName;
	private List<Category> children;

	public String getCategoryName() {
		return categoryName;
	}

	public List<Category> getChildren() {
		return children;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 整个对象以 JSON 写入 Parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Children are serialized into the same string recursively; under Gson's defaults a null
		// list is omitted and comes back as null.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Gson().fromJson(in.readString(), Category.class);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
