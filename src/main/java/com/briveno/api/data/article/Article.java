package com.briveno.api.data.article;

import com.google.gson.annotations.SerializedName;
import com.welvavan.data.JsonParcels;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 文章: its page url, the icon and summary its shares show, and its praise count.
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	private long id;
	@SerializedName("Title")
	private String title;
	@SerializedName("Desc")
	private String desc;
	@SerializedName("Icon")
	private String icon;
	@SerializedName("Url")
	private String url;
	@SerializedName("UpCount")
	private int upCount;

	public Article(JSONObject json) {
		JsonParcels.fill(this, json.toString());
	}

	public long getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public int getUpCount() {
		return upCount;
	}
}
