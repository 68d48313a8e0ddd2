package com.briveno.api.data.video;

import com.google.gson.annotations.SerializedName;
import com.welvavan.data.JsonParcels;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 影片: name, release note and poster url.
 */
public class VideoBrief implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	private long id;
	@SerializedName("Name")
	private String name;
	@SerializedName("PubRelease")
	private String pubRelease;
	@SerializedName("Url")
	private String url;

	public VideoBrief(JSONObject json) {
		JsonParcels.fill(this, json.toString());
	}

	public long getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPubRelease() {
		return pubRelease;
	}

	public String getUrl() {
		return url;
	}
}
