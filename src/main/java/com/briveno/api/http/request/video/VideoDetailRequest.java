/*
 * Fetches the details of one video. video_id is formatted into the query string with Locale.US so
 * its digits stay ASCII. When the status is 1, the whole response JSON is turned into a VideoItem
 * and stored as the response data.
 */
package com.briveno.api.http.request.video;

import com.briveno.api.data.video.VideoItem;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：视频详情
 * @Package：com.briveno.api.http.request.video
 * @文件名：VideoDetailRequest.java
 */

public class VideoDetailRequest extends AsyncHttpRequest {
    
    private long video_id;
    
    public VideoDetailRequest() {
        super();
    }
    
    @Override
    public String getRequestURL() {

	String  szUrl = String.format(Locale.US,
                "%s/video/detail?video_id=%d", HOST,video_id);
        return szUrl;
    }
    
    @Override
    public void parseResponse(BaseResponse response, final JSONObject json) throws JSONException
    {
        // Unlike the comment list, this reads the status from the response object rather than the
        // JSON. Any value other than 1 leaves the data unset.
        if(1 == response.getStatus()){
            VideoItem object = new VideoItem(json);
            response.setData(object);
        }

    }
    
    @Override
    public void setRequestPostValue(List<NameValuePair> nvps) {
        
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
