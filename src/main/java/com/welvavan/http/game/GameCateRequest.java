package com.welvavan.http.game;

import com.welvavan.data.game.GameCateItem;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game categories tab: ring, game and special category lists, as a GameCateItem.
 */
public class GameCateRequest extends ApiConstants {

    @Override
    public String getUrl() {
        return ApiEndpoints.gameTabCategoryUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        response.setData(new GameCateItem(json));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }
}
