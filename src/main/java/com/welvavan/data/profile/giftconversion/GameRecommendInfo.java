package com.welvavan.data.profile.giftconversion;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Games recommended beside a gift or a game, under a title.
 */
public class GameRecommendInfo extends BaseInfo {
    public List<GameRecommendAppList> app_list = new ArrayList<>();

    public static class GameRecommendAppList {
        public long appId;
        public String appTitle;
        public String appLogo;
        public String appTags;
        public int isTeenagers;
    }
}
