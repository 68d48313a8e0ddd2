/*
 * Declares accessors for a province name and a city name.
 */
package com.welvavan.widget.wheelpicker.widgets;

public interface RegionInfo {
    public String getProvince();
    public String getCity();
}
