/*
 * Combines the BaseMoreInfo fields with a list of city entries, each holding an integer id and a
 * name. The outer class parcels its base part and then the list, and each entry writes and reads
 * itself through CityItem's own methods.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class BeenPlace extends BaseMoreInfo {

	public static final Parcelable.Creator<BeenPlace> CREATOR = new Parcelable.Creator<BeenPlace>() {

		@Override
		public BeenPlace createFromParcel(Parcel source) {
			return new BeenPlace(source);
		}

		@Override
		public BeenPlace[] newArray(int size) {
			return new BeenPlace[size];
		}
	};

	public List<CityItem> citys;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A typed list is written as a count followed by each item; a null citys is written as a
		// marker that reads back as null.
		dest.writeTypedList(this.citys);
	}

	public BeenPlace() {
	}

	protected BeenPlace(Parcel in) {
		super(in);
		// Base fields are read before the list, the same order writeToParcel writes them.
		this.citys = in.createTypedArrayList(CityItem.CREATOR);
	}

	/**
	 * A single entry with an id and a name. It is written as the int first and then the string,
	 * and the Parcel constructor reads them in that same order.
	 */
	public static class CityItem implements Parcelable {

		public static final Parcelable.Creator<CityItem> CREATOR = new Parcelable.Creator<CityItem>() {

			@Override
			public CityItem createFromParcel(Parcel source) {
				return new CityItem(source);
			}

			@Override
			public CityItem[] newArray(int size) {
				return new CityItem[size];
			}
		};

		public int id;
		public String name;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.id);
			dest.writeString(this.name);
		}

		public CityItem() {
		}

		protected CityItem(Parcel in) {
			this.id = in.readInt();
			this.name = in.readString();
		}
	}
}
