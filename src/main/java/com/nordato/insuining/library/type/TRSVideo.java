/*
 * Video record that Gson fills from primary or fallback keys, and that is passed between Android
 * components as a Parcelable or written with Java serialization. writeToParcel writes id, title,
 * url and des in that order, and CREATOR reads them back in that same order.
 */
package com.nordato.insuining.library.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 视频列表信息
 */
public class TRSVideo implements Parcelable, Serializable {

    public int id;
    /**
     * Gson accepts "videotitle" for the title and "dURL" for the url, but always writes the
     * primary names.
     */
    @SerializedName(value = "title", alternate = {"videotitle"}) public String title;
    @SerializedName(value = "url", alternate = {"dURL"}) public String url;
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
		// Returns 0 because the parcel holds only an int and strings, with no file descriptors.
		return 0;
	}
	
	/**
	 * Each read must match the write order in writeToParcel; adding a field means adding it to
	 * both methods at the same position.
	 */
	public static final Creator<TRSVideo> CREATOR = new Creator<TRSVideo>() {

		@Override
		public TRSVideo[] newArray(int size) {
			return new TRSVideo[size];
		}
		
		@Override
		public TRSVideo createFromParcel(Parcel source) {
			TRSVideo video = new TRSVideo();
			video.id = source.readInt();
			video.title = source.readString();
			video.url = source.readString();
			video.des = source.readString();
			return video;
		}
	};

}
