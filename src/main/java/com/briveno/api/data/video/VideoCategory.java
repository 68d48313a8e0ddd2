package com.briveno.api.data.video;

import com.google.gson.annotations.SerializedName;
import com.welvavan.data.JsonParcels;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 影视分类, with the videos the home page shows of it.
 */
public class VideoCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	private long cateID;
	@SerializedName("Title")
	private String name;
	@SerializedName("Videos")
	private ArrayList<VideoBrief> videos = new ArrayList<VideoBrief>();

	public VideoCategory(JSONObject json) {
		JsonParcels.fill(this, json.toString());
	}

	public long getCateID() {
		return cateID;
	}

	public String getName() {
		return name;
	}

	public List<VideoBrief> getVideos() {
		return videos;
	}
}
