/*
 * Fetches one page of comments for a video. The caller sets video_id, count and start before the
 * URL is built. parseResponse then replaces start with the cursor from the response, so calling
 * getRequestURL again on the same instance asks for the next page. Comments are stored as a
 * TableList only when the JSON status is 1.
 */
package com.briveno.api.http.request.video;

import com.briveno.api.data.TableList;
import com.briveno.api.data.video.VideoComment;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：评论列表
 * @Package：com.briveno.api.http.request.video
 * @文件名：VideoCommentListRequest.java
 */

public class VideoCommentListRequest extends AsyncHttpRequest {
    
    private long video_id;
    private int count;
    private String start;
    
    public VideoCommentListRequest() {
        super();
    }
    
    @Override
    public String getRequestURL() {
	// Locale.US keeps the %d digits ASCII. For example, video_id 42, start "0" and count 20 give
	// HOST/video/comment/list?video_id=42&start=0&count=20. A start that was never set is
	// formatted as "null".
	String  szUrl = String.format(Locale.US,
                "%s/video/comment/list?video_id=%d&start=%s&count=%d", HOST,video_id, start,count);
        return szUrl;
    }
    
    @Override
    public void parseResponse(BaseResponse response, final JSONObject json) throws JSONException
    {
	// This runs before the status check, so even a failed page moves the cursor, falling back to
	// "0" when the response has no start.
	start = json.optString("start", "0");
        TableList tableList = new TableList(json);
        int status = json.optInt("status");
        if (1 == status) {
            // If status is 1 but comments is missing, this throws JSONException.
            JSONArray jsonArray = json.getJSONArray("comments");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = (JSONObject) jsonArray.opt(i);
                VideoComment object = new VideoComment(obj);
                tableList.add(object);                
            }
            response.setData(tableList);
        }
    }
    
    @Override
    public void setRequestPostValue(List<NameValuePair> nvps) {
        
    }

    public String getStart()
    {
        return start;
    }

    public void setStart(String start)
    {
        this.start = start;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public long getVideo_id()
    {
        return video_id;
    }

    public void setVideo_id(long video_id)
    {
        this.video_id = video_id;
    }
}
