package com.briveno.api.data.video;

import org.json.JSONObject;

/**
 * 影片详情
 */
public class VideoItem extends VideoBrief {
	private static final long serialVersionUID = 1L;

	public VideoItem(JSONObject json) {
		super(json);
	}
}
