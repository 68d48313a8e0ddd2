package com.welvavan.data.profile;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.profile.giftconversion.UserCredits;
import com.welvavan.module.BaseInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The credits shop: its gifts, the user's credits and the rules text.
 */
public class ProductList extends BaseInfo {
    public UserCredits user;
    public List<GiftInfo> gifts = new ArrayList<>();
    public String ruleText;

    public ProductList() {
    }

    public ProductList(JSONObject json) {
        JsonParcels.fill(this, json.toString());
    }

    public UserCredits getUser() {
        return user;
    }

    public List<GiftInfo> getGifts() {
        return gifts;
    }

    public String getRuleText() {
        return ruleText;
    }
}
