/*
 * Creates a comment on a post by sending post_id, text, comment_id, a joined image list and patcha
 * as POST pairs. The server's "msg" string is then set as the response data. If comment_id was
 * never set, it goes out as "0".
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
 * 评论留言
 */
public class CommentRequest extends AsyncHttpRequest {
	
	private long post_id;
	private long comment_id;
	private String detail;
	private List<String> images = new ArrayList<String>();
	private String patcha;

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/comment/create", 
				HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		nvps.add(new BasicNameValuePair("post_id", Long.toString(post_id)));
		// The detail field is sent under the key "text", not "detail".
		nvps.add(new BasicNameValuePair("text", detail));
		nvps.add(new BasicNameValuePair("comment_id", Long.toString(comment_id)));
		String image = "";
		// Each image fid is followed by a comma, so ["a", "b"] becomes "a,b,", and an empty list
		// sends an empty string.
		for(String szfid : images) {
			image +=(szfid + ",");
		}
		nvps.add(new BasicNameValuePair("images", image));
		nvps.add(new BasicNameValuePair("patcha", patcha));
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		// optString gives an empty string when "msg" is absent.
		response.setData(jobj.optString("msg"));
	}

	public long getPost_id() {
		return post_id;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}

	public long getComment_id() {
		return comment_id;
	}

	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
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
