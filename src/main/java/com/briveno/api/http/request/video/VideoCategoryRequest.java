/*
 * Produces the video category list without taking any categories from the server. parseResponse
 * wraps the response JSON in a TableList, appends eight fixed entries with IDs "1" to "8" in that
 * order, and stores the list as the response data. The response status is never checked, so the
 * same eight categories come back whatever the server sends. No request parameters are added, and
 * the URL is the host plus a fixed path.
 */
package com.briveno.api.http.request.video;

import com.briveno.api.data.TableList;
import com.briveno.api.data.video.VideoCategory;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：视频分类
 * @Package：com.briveno.api.http.request.video
 * @文件名：VideoCategoryRequest.java
 */

public class VideoCategoryRequest extends AsyncHttpRequest {
    
    /**
     * Builds one entry with the string keys ID and Title, which is the form of object handed to
     * VideoCategory below. A failed put is only printed, so the object that comes back may be only
     * partly filled.
     */
    private static JSONObject createJSONObject(String ID,String Title) {
	JSONObject jsonObject = new JSONObject();
	try {
		jsonObject.put("ID", ID);
		jsonObject.put("Title", Title);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return jsonObject;
    }
    
    public VideoCategoryRequest() {
        super();
    }
    
    @Override
    public String getRequestURL() {
        return String.format(Locale.getDefault(), 
                                            "%s/category/list", HOST);
    }
    
    @Override
    public void parseResponse(BaseResponse response, final JSONObject json) throws JSONException
    {
        TableList tableList = new TableList(json);
        
        // 分类列表在本地固定生成，不读取响应中的分类
        JSONObject jsonObject1 = createJSONObject("1", "电视剧");
        JSONObject jsonObject2 = createJSONObject("2", "电影");        
        JSONObject jsonObject3 = createJSONObject("3", "动漫");
        JSONObject jsonObject4 = createJSONObject("4", "综艺");
        JSONObject jsonObject5 = createJSONObject("5", "美女");        
        JSONObject jsonObject6 = createJSONObject("6", "搞笑");
        JSONObject jsonObject7 = createJSONObject("7", "体育");        
        JSONObject jsonObject8 = createJSONObject("8", "资讯");        
        
        JSONArray jsonArray = new JSONArray();
        
        jsonArray.put(jsonObject1);
        jsonArray.put(jsonObject2);
        jsonArray.put(jsonObject3);
        jsonArray.put(jsonObject4);
        jsonArray.put(jsonObject5);
        jsonArray.put(jsonObject6);
        jsonArray.put(jsonObject7);
        jsonArray.put(jsonObject8);
        
        for (int i = 0; i < jsonArray.length(); i++) {

            // This cast cannot fail, because every element was put into the array as a JSONObject
            // just above.
            JSONObject obj = (JSONObject) jsonArray.opt(i);
            VideoCategory object = new VideoCategory(obj);
            tableList.add(object);
        }
        
        response.setData(tableList);
    }
    
    @Override
    public void setRequestPostValue(List<NameValuePair> nvps) {
        
    }
}
