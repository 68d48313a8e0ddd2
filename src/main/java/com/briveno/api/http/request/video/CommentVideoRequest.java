/*
 * Builds the call that creates a comment on a video. The caller sets the video id, the text and,
 * optionally, the id of a comment to reply to. All three go out only as name-value pairs, because
 * the URL has no parameters. After the call, the new comment's id is read back into the response
 * data.
 */
package com.briveno.api.http.request.video;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：评论视频
 * @Package：com.briveno.api.http.request.video
 * @文件名：CommentVideoRequest.java
 */

public class CommentVideoRequest extends AsyncHttpRequest {
    
    private long comment_id; //回复的评论id，默认为0
    private long video_id;
    private String text;
    
    public CommentVideoRequest() {
	super();
    }
    
    @Override
    public String getRequestURL() {
        return String.format(Locale.getDefault(), 
                                            "%s/video/comment/create", HOST);
    }
    
    @Override
    public void parseResponse(BaseResponse response, final JSONObject json) throws JSONException
    {
        // optLong returns 0 when commentID is missing or not a number, so a 0 in the response data
        // can mean either case.
        response.setData( json.optLong("commentID"));
    }

    @Override
    public void setRequestPostValue(final List<NameValuePair> nvps) {
        nvps.add(new BasicNameValuePair("video_id", Long.toString(video_id)));
        nvps.add(new BasicNameValuePair("text", text));
        // If setComment_id was never called, this is sent as "0", because a long field starts at
        // 0.
        nvps.add(new BasicNameValuePair("comment_id", Long.toString(comment_id)));
    }

    public long getComment_id()
    {
        return comment_id;
    }

    public void setComment_id(long comment_id)
    {
        this.comment_id = comment_id;
    }

    public long getVideo_id()
    {
        return video_id;
    }

    public void setVideo_id(long video_id)
    {
        this.video_id = video_id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
    
    
}
