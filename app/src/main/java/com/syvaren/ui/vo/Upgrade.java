/*
 * Upgrade notice that Gson fills from the update_desc, update_url and current_version keys, and
 * that is passed between Android components as a Parcelable.
 */
package com.syvaren.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Upgrade implements Parcelable{


	@SerializedName("update_desc")
	public String info;
	@SerializedName("update_url")
	public String url;
	@SerializedName("current_version")
	public String version;
	/**
	 * Has no name mapping, so Gson fills it only from a key literally named upgradeType.
	 */
	public String upgradeType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel, because a Parcel
		// stores values by position.
		dest.writeString(info);
		dest.writeString(url);
		dest.writeString(version);
		dest.writeString(upgradeType);
	}

	public static final Creator<Upgrade> CREATOR = new Creator<Upgrade>() {

		@Override
		public Upgrade[] newArray(int size) {
			return new Upgrade[size];
		}

		@Override
		public Upgrade createFromParcel(Parcel source) {
			Upgrade upgrade = new Upgrade();
			upgrade.info = source.readString();
			upgrade.url = source.readString();
			upgrade.version =  source.readString();
			upgrade.upgradeType = source.readString();
			return upgrade;
		}
	};

	

}
