package com.welvavan.btpage.model;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The BT channel's home: the main part (head carousel) and the extra part (first page of games),
 * fetched together.
 */
public class HomeContent {
    public final MainInfo mainInfo;
    public final BtGameData extraInfo;

    public HomeContent(MainInfo mainInfo, BtGameData extraInfo) {
        this.mainInfo = mainInfo;
        this.extraInfo = extraInfo;
    }

    public static class MainInfo extends BaseInfo {
        public List<HeadRecommendList> headRecommendList = new ArrayList<>();
    }
}
