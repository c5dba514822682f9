/*
 * Image record that Gson can fill from either of two key names per field. It can be passed between
 * Android components as a Parcelable or written with Java serialization. writeToParcel and CREATOR
 * must handle the fields in the same order: id, title, url, des.
 */
package com.nordato.insuining.library.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图片信息
 */
public class TRSImage implements Parcelable, Serializable {

    public int id;
    /**
     * Gson reads "title" or "picTitle" but always writes "title"; url and des follow the same
     * pattern.
     */
    @SerializedName(value = "title", alternate = {"picTitle"}) public String title;
    @SerializedName(value = "url", alternate = {"picUrl"}) public String url;
    @SerializedName(value = "description", alternate = {"des"}) public String des;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(des);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	/**
	 * Rebuilds an image by reading the fields in the order writeToParcel wrote them; reordering
	 * either side would put values into the wrong fields.
	 */
	public static final Creator<TRSImage> CREATOR = new Creator<TRSImage>() {

		
		@Override
		public TRSImage[] newArray(int size) {
			return new TRSImage[size];
		}
		
		@Override
		public TRSImage createFromParcel(Parcel source) {
			TRSImage image = new TRSImage();
			image.id = source.readInt();
			image.title = source.readString();
			image.url = source.readString();
			image.des = source.readString();
			return image;
		}
	};
}
