package com.briveno.api.data;

import org.json.JSONObject;

/**
 * The newest version the server offers: its version name, what it brings and its download address.
 */
public class VersionInfo {

	private String newVersion;
	private String message;
	private String address;

	public VersionInfo(JSONObject jobj) {
		newVersion = jobj.optString("newVersion");
		message = jobj.optString("message");
		address = jobj.optString("address");
	}

	public String getNewVersion() {
		return newVersion;
	}

	public String getMessage() {
		return message;
	}

	public String getAddress() {
		return address;
	}
}
