/*
 * Plain holder of a request url, its HttpParam list and a dayType, all null until set; toString
 * prints all three.
 */
package com.welvavan.statistics;

import java.util.List;

import com.welvavan.http.request.HttpParam;

public class StatInfo {
	public String url = null;
	public List<HttpParam> params = null;
	public String dayType = null;
	
	@Override
	public String toString() {
		return "StatInfo{" +
				"url='" + url + '\'' +
				", params=" + params +
				", dayType='" + dayType + '\'' +
				'}';
	}
}
