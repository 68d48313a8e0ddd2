/*
 * Carries two integer switches, each read as on only when it equals 1, plus a url and a tooltip
 * string. All four are parcelled after the BaseInfo fields.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class KingCardToggle extends BaseInfo{

	public static final Parcelable.Creator<KingCardToggle> CREATOR = new Parcelable.Creator<KingCardToggle>() {

		@Override
		public KingCardToggle createFromParcel(Parcel source) {
			return new KingCardToggle(source);
		}

		@Override
		public KingCardToggle[] newArray(int size) {
			return new KingCardToggle[size];
		}
	};

	private int isOpen;
	public String url;

	private int isOpenCdnActivation;
	public String toolTip;

	public boolean isOpen() {
		return this.isOpen == 1;
	}
	public boolean isOpenCdnActivation(){
		return 1 == this.isOpenCdnActivation;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Write order is isOpen, url, toolTip, isOpenCdnActivation, which is not the declaration
		// order. The Parcel constructor reads in exactly this order, and changing one side alone
		// would shift every later value.
		dest.writeInt(this.isOpen);
		dest.writeString(this.url);
		dest.writeString(this.toolTip);
		dest.writeInt(this.isOpenCdnActivation);
	}

	public KingCardToggle() {
	}

	/**
	 * Mirrors writeToParcel. Both switches default to 0, so an instance that is never filled
	 * reports both as off.
	 */
	protected KingCardToggle(Parcel in) {
		super(in);
		this.isOpen = in.readInt();
		this.url = in.readString();
		this.toolTip = in.readString();
		this.isOpenCdnActivation = in.readInt();
	}
}
