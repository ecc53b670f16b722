/*
 * Refers to a scanned image by its path, with a rotation value. Java serialization keeps both
 * fields, but a Parcel carries only the path, so rotate comes back as 0 after unparceling.
 */
package com.lenovo.vop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ScanImage implements Serializable,Parcelable{

	private static final long serialVersionUID = -3469094787989772368L;
	public float rotate;
	public String imagePath;
	public ScanImage() {}
	public ScanImage(Parcel in) {
		imagePath = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(imagePath);
	}
	public static final Parcelable.Creator<ScanImage> CREATOR = new Parcelable.Creator<ScanImage>() {
		public ScanImage[] newArray(int size) {
			return new ScanImage[size];
		}
		public ScanImage createFromParcel(Parcel source) {
			return new ScanImage(source);
		}
	};
}
