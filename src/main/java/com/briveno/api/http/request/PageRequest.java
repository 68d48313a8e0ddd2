package com.briveno.api.http.request;

import com.briveno.api.data.TableList;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;
import com.welvavan.framework.base.json.JsonUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for one page of a list. start ("0" for the first page) and count go in the url; the
 * reply's "start" becomes the start of the next page.
 */
public abstract class PageRequest extends AsyncHttpRequest {

	protected String start = "0";
	protected int count = 20;

	public interface RowReader {
		Object read(JSONObject jobj) throws JSONException;
	}

	/**
	 * Reads a row by Gson, for beans without a JSONObject constructor.
	 */
	public static RowReader gson(final Class<?> type) {
		return jobj -> JsonUtils.fromJson(jobj.toString(), type);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	/**
	 * The reply's array named key, each row read by reader, as the TableList data with the reply's
	 * paging. A reply whose status is not 1 has no rows: it is a failure of the request.
	 */
	protected TableList parseTable(BaseResponse response, JSONObject jobj, String key, RowReader reader)
			throws JSONException {
		start = jobj.optString("start", "0");
		if (response.getStatus() != 1) {
			throw new JSONException("status " + response.getStatus() + " " + response.getError_msg());
		}
		TableList tableList = new TableList(jobj);
		JSONArray jData = jobj.optJSONArray(key);
		for (int i = 0; jData != null && i < jData.length(); i++) {
			tableList.add(reader.read(jData.getJSONObject(i)));
		}
		response.setData(tableList);
		return tableList;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
