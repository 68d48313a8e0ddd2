/*
 * Holds a province list with nested cities (homeTown). After parseProvinceCityInfo runs, it also
 * holds three lookups derived from that list: province names in order, each province's city names,
 * and a city id keyed by the province name joined to the city name. The getters read only the
 * derived lookups, so the parse must run after homeTown is filled. The Parcel carries both the raw
 * list and the derived lookups, so a copy rebuilt from a Parcel answers queries without parsing
 * again.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChinaAddress extends BaseInfo {

	public static final Parcelable.Creator<ChinaAddress> CREATOR =
			new Parcelable.Creator<ChinaAddress>() {

				@Override
				public ChinaAddress createFromParcel(Parcel source) {
					return new ChinaAddress(source);
				}

				@Override
				public ChinaAddress[] newArray(int size) {
					return new ChinaAddress[size];
				}
			};

	/**
	 * One city with its name, its id and the id of its parent. parentId is parcelled but not used
	 * by parseProvinceCityInfo.
	 */
	public static class HometownCityItem implements Parcelable {

		public static final Parcelable.Creator<HometownCityItem> CREATOR =
				new Parcelable.Creator<HometownCityItem>() {

					@Override
					public HometownCityItem createFromParcel(Parcel source) {
						return new HometownCityItem(source);
					}

					@Override
					public HometownCityItem[] newArray(int size) {
						return new HometownCityItem[size];
					}
				};

		public String city;
		public int id;
		public int parentId;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.city);
			dest.writeInt(this.id);
			dest.writeInt(this.parentId);
		}

		public HometownCityItem() {
		}

		protected HometownCityItem(Parcel in) {
			this.city = in.readString();
			this.id = in.readInt();
			this.parentId = in.readInt();
		}
	}

	/**
	 * Writes id, province and cities in that order, which differs from the declaration order. The
	 * Parcel constructor reads in the same order as the write.
	 */
	public static class HometownProvinceItem implements Parcelable {

		public static final Parcelable.Creator<HometownProvinceItem> CREATOR =
				new Parcelable.Creator<HometownProvinceItem>() {

					@Override
					public HometownProvinceItem createFromParcel(Parcel source) {
						return new HometownProvinceItem(source);
					}

					@Override
					public HometownProvinceItem[] newArray(int size) {
						return new HometownProvinceItem[size];
					}
				};

		public List<HometownCityItem> cities;
		public int id;
		public String province;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.id);
			dest.writeString(this.province);
			dest.writeTypedList(this.cities);
		}

		public HometownProvinceItem() {
		}

		protected HometownProvinceItem(Parcel in) {
			this.id = in.readInt();
			this.province = in.readString();
			this.cities = in.createTypedArrayList(HometownCityItem.CREATOR);
		}
	}

	public List<HometownProvinceItem> homeTown;
	/**
	 * The derived lookups start empty. Before parseProvinceCityInfo runs, getProvinceList returns
	 * an empty list, getCities returns null and getCityId returns -1.
	 */
	private List<String> provinceList = new ArrayList<>();
	private Map<String, List<String>> provinceCityMap = new HashMap<>();
	private Map<String, Integer> cityIdMap = new HashMap<>();

	/**
	 * Returns the stored list itself, so a caller that edits it changes this object's state.
	 */
	public List<String> getProvinceList() {
		return provinceList;
	}

	/**
	 * Returns null for a name that is not a key, including any province requested before parsing.
	 */
	public List<String> getCities(String province) {
		return provinceCityMap.get(province);
	}

	/**
	 * The key is the province name followed directly by the city name, with no separator. For
	 * example, province "A" with city "B" is looked up as "AB". A missing key gives -1, the same
	 * value stored for the "无" placeholder entries.
	 */
	public int getCityId(String provinceCity) {
		Integer id = cityIdMap.get(provinceCity);

		return id == null ? -1 : id;
	}

	public void parseProvinceCityInfo() {
		// The lookups are cleared first, so calling the parse again rebuilds them instead of
		// appending duplicates.
		provinceList.clear();
		provinceCityMap.clear();
		cityIdMap.clear();

		// When StringUtils.isEmpty reports homeTown as empty, the else branch stores a single
		// placeholder province instead.
		if (!StringUtils.isEmpty(homeTown)) {
			for (HometownProvinceItem provinceItem : homeTown) {
				provinceList.add(provinceItem.province);

				if (!StringUtils.isEmpty(provinceItem.cities)) {
					List<String> citys = new ArrayList<String>();
					for (HometownCityItem cityItem : provinceItem.cities) {
						citys.add(cityItem.city);

						// A city repeated under the same province overwrites the earlier id. A
						// province listed twice appears twice in provinceList, but its map entry
						// keeps only the later city list.
						String key = provinceItem.province + cityItem.city;
						cityIdMap.put(key, cityItem.id);
					}

					provinceCityMap.put(provinceItem.province, citys);
				} else {
					// A province with no cities gets one placeholder city "无", and its key
					// (province plus "无") maps to -1. As a result, every province the parse adds
					// yields at least one city from getCities.
					List<String> citys = new ArrayList<>();
					citys.add("无");
					provinceCityMap.put(provinceItem.province, citys);

					String key = provinceItem.province + "无";
					cityIdMap.put(key, -1);
				}
			}
		} else {
			// With no provinces at all, the lookups hold one placeholder province "无" with one
			// placeholder city "无". The key "无无" follows the same province-plus-city rule and maps
			// to -1.
			provinceList.add("无");

			List<String> citys = new ArrayList<String>();
			citys.add("无");
			provinceCityMap.put("无", citys);

			cityIdMap.put("无无", -1);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds homeTown, then provinceList, then each map written as its size followed
		// by key and value pairs. The HashMap iteration order is not fixed, but the reader
		// rebuilds each map by key, so that order does not matter.
		super.writeToParcel(dest, flags);
		dest.writeTypedList(this.homeTown);
		dest.writeStringList(this.provinceList);
		dest.writeInt(this.provinceCityMap.size());
		for (Map.Entry<String, List<String>> entry : this.provinceCityMap.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeStringList(entry.getValue());
		}
		dest.writeInt(this.cityIdMap.size());
		for (Map.Entry<String, Integer> entry : this.cityIdMap.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeInt(entry.getValue());
		}
	}

	public ChinaAddress() {
	}

	/**
	 * Reads in exactly the write order. Each size read from the Parcel is used to presize its
	 * HashMap and then drives the loop that refills it.
	 */
	protected ChinaAddress(Parcel in) {
		super(in);
		this.homeTown = in.createTypedArrayList(HometownProvinceItem.CREATOR);
		this.provinceList = in.createStringArrayList();
		int provinceCityMapSize = in.readInt();
		this.provinceCityMap = new HashMap<String, List<String>>(provinceCityMapSize);
		for (int i = 0; i < provinceCityMapSize; i++) {
			String key = in.readString();
			List<String> value = in.createStringArrayList();
			this.provinceCityMap.put(key, value);
		}
		int cityIdMapSize = in.readInt();
		this.cityIdMap = new HashMap<String, Integer>(cityIdMapSize);
		for (int i = 0; i < cityIdMapSize; i++) {
			String key = in.readString();
			int value = in.readInt();
			this.cityIdMap.put(key, value);
		}
	}
}
