/*
 * Pages through a user's favorited articles. The URL carries user_id, start and count, and each
 * parsed response stores the server's new start so that the next getRequestURL continues from
 * there. On status 1, the optional "articalTop" article is placed first in the TableList, followed
 * by every entry of "articals".
 */
package com.briveno.api.http.request.profile;

import com.briveno.api.data.TableList;
import com.briveno.api.data.article.Article;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏文章列表
 */
public class ProfileFavorArticleListRequest extends AsyncHttpRequest {
	
	// 参数列表
	private String start; // 开始位置
	private int count; // 获取的数量
	private long user_id;
	
	@Override
	public String getRequestURL() {
		// start is inserted as text with %s, unlike the numeric %d fields, so it passes along
		// whatever token the server last returned.
		String szUrl = String.format(Locale.US, "%s/artical/favorite/list?user_id=%d&start=%s&count=%d",
				HOST,
				this.user_id,
				this.start,
				this.count);

		return szUrl;
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		// 新的开始位置
		this.start = jobj.optString("start", "0");
		
		// 状态
		int ret = jobj.optInt("status");
		if (1 == ret) {
			// 列表数据
			TableList tableList = new TableList(jobj);
			// 置顶数据
			if(!jobj.isNull("articalTop")) {
				// isNull is true for a missing key or a JSON null, so this line runs only when a
				// top article object is present.
				Article top = new Article(jobj.optJSONObject("articalTop"));
				tableList.add(top);
			}
			// 普通数据
			JSONArray jData = jobj.getJSONArray("articals");
			for(int i = 0; i < jData.length(); i++){
				JSONObject obj = (JSONObject)jData.opt(i);
				Article object = new Article(obj);
				tableList.add(object);
			}
			response.setData(tableList);
		}
    }

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

}
