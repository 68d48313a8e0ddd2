/*
 * Publishes a new post in the category named by cat_id, sending cat_id, title, detail, a
 * comma-joined image list and patcha as POST pairs. The server's "msg" text becomes the response
 * data.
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
 * 发布话题
 */
public class PublicTopicRequest extends AsyncHttpRequest {
	
	private long cat_id;
	private String title;
	private String detail;
	private List<String> images = new ArrayList<String>();
	private String patcha;

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/post/create", 
				HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		// An unset cat_id goes out as "0"; title, detail and patcha go out as null if their
		// setters were never called.
		nvps.add(new BasicNameValuePair("cat_id", Long.toString(cat_id)));
		nvps.add(new BasicNameValuePair("title", title));
		nvps.add(new BasicNameValuePair("detail", detail));
		String szImage = "";
		// Each fid is followed by a comma, so ["a", "b", "c"] becomes "a,b,c,"; with no images the
		// value is an empty string.
		for(String szfid : images) {
			szImage +=(szfid + ",");
		}
		nvps.add(new BasicNameValuePair("images", szImage));
		nvps.add(new BasicNameValuePair("patcha", patcha));
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		// optString gives an empty string when "msg" is absent.
		response.setData(jobj.optString("msg"));
	}

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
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

	public String getPatcha() {
		return patcha;
	}

	public void setPatcha(String patcha) {
		this.patcha = patcha;
	}
}
