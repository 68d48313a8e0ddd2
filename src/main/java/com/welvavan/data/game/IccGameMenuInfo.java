/*
 * Wraps a list of GameMenuItem entries on top of BaseInfo's fields, parcels them, and splits them
 * by menutype. getBannerList keeps type 1 and getTagList keeps type 2, so an item of any other
 * type appears in neither list.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.home.GameMenuItem;

import java.util.ArrayList;
import java.util.List;

/**ICC游戏菜单*/
public class IccGameMenuInfo extends BaseInfo {
	public List<GameMenuItem> menulist;

	public IccGameMenuInfo() {
		// Both constructors start menulist as an empty list, so the filter methods can iterate it
		// directly.
		menulist = new ArrayList<GameMenuItem>();
	}

	public IccGameMenuInfo(Parcel source) {
		super(source);
		menulist = new ArrayList<GameMenuItem>();
	    // readTypedList fills the list that already exists, after super(source) has consumed the
	    // superclass fields that precede it.
	    source.readTypedList(menulist, GameMenuItem.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        dest.writeTypedList(menulist);
	}

	@Override
	public String toString() {
		return "GameMenuInfo{" +
				"menulist=" + menulist +
				'}';
	}

	/**
	 * Builds a new list on each call. For items with menutypes 1, 2, 1, it returns the first and
	 * third items in their original order.
	 */
	public List<GameMenuItem> getBannerList(){
		List<GameMenuItem> menus = new ArrayList<>();
		for (GameMenuItem menuItem : menulist) {
			if(menuItem.menutype == 1) {
				menus.add(menuItem);
			}
		}
		return menus;
	}

	public List<GameMenuItem> getTagList(){
		List<GameMenuItem> menus = new ArrayList<>();
		for (GameMenuItem menuItem : menulist) {
			if(menuItem.menutype == 2) {
				menus.add(menuItem);
			}
		}
		return menus;
	}

	public static final Parcelable.Creator<IccGameMenuInfo> CREATOR = new Parcelable.Creator<IccGameMenuInfo>() {
		public IccGameMenuInfo parseIccGameMenuInfo(Parcel source) {
			return new IccGameMenuInfo(source);
		}

		public IccGameMenuInfo[] newIccGameMenuInfoArray(int size) {
			return new IccGameMenuInfo[size];
		}

		@Override
		public IccGameMenuInfo createFromParcel(Parcel source) {
			return parseIccGameMenuInfo(source);
		}

		@Override
		public IccGameMenuInfo[] newArray(int size) {
			return newIccGameMenuInfoArray(size);
		}
	};
}
