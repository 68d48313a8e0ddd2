package com.welvavan.http.game;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONObject;

/**
 * The game detail endpoint; the data is the answer's JSON object.
 */
public class GameRequest extends ApiConstants {
    @Override
    public String getUrl() {
        return ApiEndpoints.gameDetailUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
        response.setData(json);
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }
}
