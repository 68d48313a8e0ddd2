package com.welvavan.service;

/**
 * 获取本机的位置信息
 * 
 */
public class LocationInfo {
	private static final String TAG = "GaodeLocation";
	// 单例
	private static LocationInfo instance = new LocationInfo();
	// 错误码
	private int locateErrorCode = 0;
	// 是否已完成定位
	private boolean located = false;
	// 纬度信息
	private double latitude = 0;
	// 经度信息
	private double longitude = 0;

	private LocationInfo() {
	}

	/**
	 * 获取本机位置信息服务
	 * 
	 * @return 获取本机位置信息服务的句柄
	 */
	public static LocationInfo getInstance() {
		return instance;
	}

	/**
	 * 获取本机位置信息的纬度
	 * 
	 * @return 本机位置信息的纬度
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 获取本机位置信息的经度
	 * 
	 * @return 本机位置信息的经度
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 本机是否已进行位置定位
	 * 
	 * @return 已经定位返回true,否则返回false
	 */
	public boolean isLocated() {
		return located;
	}
}
