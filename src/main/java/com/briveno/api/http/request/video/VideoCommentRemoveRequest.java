/*
 * Deletes one comment by its id. The id goes into the query string, no name-value pairs are added,
 * and parseResponse stores nothing as response data.
 */
package com.briveno.api.http.request.video;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：删除视频评论
 * @Package：com.briveno.api.http.request.video
 * @文件名：VideoCommentRemoveRequest.java
 */

public class VideoCommentRemoveRequest extends AsyncHttpRequest {
    
    private long comment_id;
    
    public VideoCommentRemoveRequest() {
        super();
    }
    
    @Override
    public String getRequestURL() {
        // Locale.US keeps the id in ASCII digits. A comment_id that was never set is sent as 0.
        return String.format(Locale.US, 
                                            "%s/video/comment/destroy?comment_id=%d", HOST,comment_id);
    }
    
    @Override
    public void parseResponse(BaseResponse response, final JSONObject json) throws JSONException
    {
        
    }
    
    @Override
    public void setRequestPostValue(List<NameValuePair> nvps) {
        
    }

    public long getComment_id()
    {
        return comment_id;
    }

    public void setComment_id(long comment_id)
    {
        this.comment_id = comment_id;
    }
}
