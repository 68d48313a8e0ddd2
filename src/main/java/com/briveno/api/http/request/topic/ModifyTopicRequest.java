/*
 * Updates an existing post by sending post_id, title, detail and a comma-joined image list as POST
 * pairs, then sets the server's "msg" text as the response data.
 */
package com.briveno.api.http.request.topic;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改话题
 */
public class ModifyTopicRequest extends AsyncHttpRequest {
	
	private long post_id;
	private String title;
	private String detail;
	private List<String> images = new ArrayList<String>();

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/post/update", 
				HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		// post_id names the post being changed; if it was never set, it is sent as "0".
		nvps.add(new BasicNameValuePair("post_id", Long.toString(post_id)));
		nvps.add(new BasicNameValuePair("title", title));
		nvps.add(new BasicNameValuePair("detail", detail));
		String szImage = "";
		// Each fid gets a trailing comma: ["x"] becomes "x,", and an empty list sends an empty
		// string.
		for(String szfid : images) {
			szImage +=(szfid + ",");
		}
		nvps.add(new BasicNameValuePair("images", szImage));
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		// optString returns an empty string when "msg" is absent.
		response.setData(jobj.optString("msg"));
	}

	public long getPost_id() {
		return post_id;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
