package com.briveno.api.data.article;

import com.google.gson.annotations.SerializedName;
import com.welvavan.data.JsonParcels;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 文章分类
 */
public class ArticleCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	private long id;
	@SerializedName("Title")
	private String title;
	@SerializedName("Icon")
	private String icon;

	public ArticleCategory(JSONObject json) {
		JsonParcels.fill(this, json.toString());
	}

	public long getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
}
