/*
 * Holds push-registration state for the process in one lazily created instance: whether the device
 * is registered with Xinge, the current cloud id, and whether a device bind is in progress or
 * already done for the user. These flags live only in memory, while saveCloudIdInfo persists
 * device code, cloud id and version code through AppPreferences, and isCloudIdValid compares a
 * cloud id against that saved record.
 */
package com.welvavan.service;

import com.welvavan.build.BuildInfo;
import com.welvavan.data.CloudIdInfo;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.utils.AppPreferences;

public class PushBindState {
	// 是否已经在信鸽注册了设备
	private boolean xingeRegistered = false;
	// 当前设备的Cloudid
	private String cloudId = null;
	// 是否正在绑定设备
	private boolean deviceBinding = false;
	// 当前用户是否已绑定设备
	private boolean userBound = false;
	// 全局实例
	private static PushBindState instance = null;

	/**
	 * 获取信鸽的注册状态
	 * 
	 * @return 信鸽的注册状态
	 */
	public boolean isXingeRegistered() {
		return xingeRegistered;
	}

	/**
	 * 设置本机的信鸽注册状态
	 * 
	 * @param xingeRegistered 信鸽的注册状态
	 */
	public void setXingeRegistered(boolean xingeRegistered) {
		this.xingeRegistered = xingeRegistered;
	}

	/**
	 * 获取本机的Cloudid
	 * 
	 * @return 本机的Cloudid
	 */
	public String getCloudId() {
		return cloudId;
	}

	/**
	 * 设置本机的Cloudid
	 * 
	 * @param cloudId 本机的Cloudid
	 */
	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	/**
	 * 当前Cloudid是否与已保存的设备码、Cloudid和版本号一致
	 * 
	 * @param cId cloudid
	 * @return TRUE-有效,FALSE-无效
	 */
	public boolean isCloudIdValid(String cId) {
		// Starts false, so a missing device code, a null cId or no saved record all count as
		// invalid; after an app update the version code differs, so even an unchanged cloud id is
		// rejected.
		boolean valid = false;
		String devicecode = ClipboardUtils.getDeviceCode();
		if (devicecode != null && cId != null) {
			CloudIdInfo ci = AppPreferences.getInstance().getCloudIdInfo();
			if (ci != null) {
				int versioncode = BuildInfo.getVersionCode();
				valid = devicecode.equals(ci.devicecode) && cId.equals(ci.cloudid) && versioncode == ci.versioncode;
			}
		}
		return valid;
	}

	/**
	 * 保存Cloudid信息，未绑定时清除已保存的信息
	 * 
	 * @param bind 已绑定标识
	 * @param cId cloudid
	 */
	public void saveCloudIdInfo(boolean bind, String cId) {
		String devicecode = ClipboardUtils.getDeviceCode();
		int versioncode = BuildInfo.getVersionCode();
		// Saves only when bound and both strings are non-null; every other case clears the record,
		// so a later isCloudIdValid returns false.
		if (bind && devicecode != null && cId != null) {
			CloudIdInfo ci = new CloudIdInfo(devicecode, cId, versioncode);
			AppPreferences.getInstance().setCloudIdInfo(ci);
		} else {
			AppPreferences.getInstance().clearCloudIdInfo();
		}
	}

	/**
	 * 当前用户是否已经绑定设备
	 * 
	 * @return TRUE-已绑定,FALSE-未绑定
	 */
	public boolean isUserBound() {
		return userBound;
	}

	/**
	 * 设置当前用户是否已经绑定设备
	 * 
	 * @param b TRUE-已绑定,FALSE-未绑定
	 */
	public void setUserBound(boolean b) {
		this.userBound = b;
	}

	/**
	 * 获取全局状态实例
	 * 
	 * @return 全局状态实例
	 */
	public static synchronized PushBindState getInstance() {
		// The method is synchronized, so concurrent first calls create just one instance.
		if (instance == null) {
			instance = new PushBindState();
		}
		return instance;
	}

	/**
	 * 当前是否正在绑定设备
	 * 
	 * @return TRUE-是,FALSE-否
	 */
	public boolean isDeviceBinding() {
		return deviceBinding;
	}

	/**
	 * 设置当前是否正在绑定设备
	 * 
	 * @param deviceBinding TRUE-是,FALSE-否
	 */
	public void setDeviceBinding(boolean deviceBinding) {
		this.deviceBinding = deviceBinding;
	}
}
