package com.welvavan.data.profile.giftconversion;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the games recommended with a gift, under recommendTitle.
 */
public class GiftGameRecommendMoveInfo extends BaseMoreInfo {
    public String recommendTitle;
    public List<GameInfo> app_list = new ArrayList<>();
}
