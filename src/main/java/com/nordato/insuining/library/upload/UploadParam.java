/*
 * Name/value pair that implements Parcelable so lists of them can travel in an Intent to
 * UploadService. There, file entries' values are treated as paths and other entries as form text.
 */
package com.nordato.insuining.library.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传参数：名字和值；文件参数的值是本地文件路径
 */
public class UploadParam implements Parcelable {
    public String name;
    public String value;

    public UploadParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads in the same order writeToParcel writes, name then value; changing one order without
     * the other swaps the two fields.
     */
    protected UploadParam(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; getParcelableArrayListExtra uses it to rebuild the objects.
     */
    public static final Creator<UploadParam> CREATOR = new Creator<UploadParam>() {
        @Override
        public UploadParam createFromParcel(Parcel in) {
            return new UploadParam(in);
        }

        @Override
        public UploadParam[] newArray(int size) {
            return new UploadParam[size];
        }
    };
}
