// Stand-in for the renamed copy of a wheel picker library's region data: a province and its
// cities, made from the app's hometown list.
package com.welvavan.widget.wheelpicker.module;

import com.welvavan.data.profile.edit.ChinaAddress;

import java.util.ArrayList;
import java.util.List;

public class Province
{
	public final String name;
	public final List<String> cities = new ArrayList<>();

	public Province(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public static List<Province> convertFormHomeTowns(List<ChinaAddress.HometownProvinceItem> hometowns)
	{
		List<Province> provinces = new ArrayList<>();
		if (hometowns != null) {
			for (ChinaAddress.HometownProvinceItem item : hometowns) {
				Province province = new Province(item.province);
				if (item.cities != null) {
					for (ChinaAddress.HometownCityItem city : item.cities) {
						province.cities.add(city.city);
					}
				}
				provinces.add(province);
			}
		}
		return provinces;
	}
}
