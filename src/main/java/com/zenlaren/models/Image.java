package com.zenlaren.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture handed to a viewer screen: its URL or path (data), display name and title.
 */
public class Image implements Parcelable {
	private String data;
	private String displayName;
	private String title;

	public Image() {
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(data);
		dest.writeString(displayName);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel source) {
			Image image = new Image();
			image.data = source.readString();
			image.displayName = source.readString();
			image.title = source.readString();
			return image;
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
