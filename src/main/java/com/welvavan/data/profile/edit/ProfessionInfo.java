/*
 * Holds a list of profession groups, each with a heading string and a list of detail strings. The
 * outer class parcels its BaseInfo fields and then the typed list. Each group writes and reads its
 * own heading and string list through ProfessionItem.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class ProfessionInfo extends BaseInfo{

	public static final Parcelable.Creator<ProfessionInfo> CREATOR = new Parcelable.Creator<ProfessionInfo>() {

		@Override
		public ProfessionInfo createFromParcel(Parcel source) {
			return new ProfessionInfo(source);
		}

		@Override
		public ProfessionInfo[] newArray(int size) {
			return new ProfessionInfo[size];
		}
	};

	/**
	 * One group: professionAspect is its heading and professionDetail holds its entries. The
	 * heading is written before the list, and the Parcel constructor reads them in that same
	 * order.
	 */
	public static class ProfessionItem implements Parcelable{

		public static final Parcelable.Creator<ProfessionItem> CREATOR = new Parcelable.Creator<ProfessionItem>() {

			@Override
			public ProfessionItem createFromParcel(Parcel source) {
				return new ProfessionItem(source);
			}

			@Override
			public ProfessionItem[] newArray(int size) {
				return new ProfessionItem[size];
			}
		};

		public String professionAspect;
		public List<String> professionDetail;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.professionAspect);
			// A null detail list is written as a marker and comes back as null from
			// createStringArrayList, not as an empty list.
			dest.writeStringList(this.professionDetail);
		}

		public ProfessionItem() {
		}

		protected ProfessionItem(Parcel in) {
			this.professionAspect = in.readString();
			this.professionDetail = in.createStringArrayList();
		}
	}

	/**
	 * Null until it is assigned or read from a Parcel; writeTypedList then carries that null as a
	 * marker.
	 */
	public List<ProfessionItem> list;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(this.list);
	}

	public ProfessionInfo() {
	}

	/**
	 * Base fields are read before the list, the same order writeToParcel writes them.
	 */
	protected ProfessionInfo(Parcel in) {
		super(in);
		this.list = in.createTypedArrayList(ProfessionItem.CREATOR);
	}

}
