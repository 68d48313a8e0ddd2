package com.welvavan.data.profile.giftconversion;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a game's gifts that can be exchanged for credits, with the user's credits.
 */
public class GameGIftConversionList extends BaseMoreInfo {
    public UserCredits user;
    public List<GameGiftInfo> gameGiftInfoList = new ArrayList<>();
}
