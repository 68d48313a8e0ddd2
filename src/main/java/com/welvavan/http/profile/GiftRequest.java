package com.welvavan.http.profile;

import com.welvavan.data.profile.ProductList;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The gifts of one kind in the exchange center (0 for credits, 1 for contribution), as a
 * ProductList.
 */
public class GiftRequest extends ApiConstants {
    private int giftType;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?type=%d", ApiEndpoints.productListUrl, giftType);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
        response.setData(new ProductList(json));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }
}
