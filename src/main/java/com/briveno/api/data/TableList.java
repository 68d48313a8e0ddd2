package com.briveno.api.data;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The rows of one page of a list, with the page's start, whether more follow and the extra data
 * of the reply (e.g. the category of a topic list).
 */
public class TableList extends ArrayList<Object> {

	private int start;
	private boolean hasMore;
	private Object extData;

	public TableList() {
	}

	/**
	 * Empty rows with the reply's paging: "start" and "more" (more than 0 when more follow).
	 */
	public TableList(JSONObject jobj) {
		start = jobj.optInt("start");
		hasMore = jobj.optInt("more") > 0;
	}

	public int getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = (int) start;
	}

	public boolean getHasMore() {
		return hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Object getExtData() {
		return extData;
	}

	public void setExtData(Object extData) {
		this.extData = extData;
	}
}
