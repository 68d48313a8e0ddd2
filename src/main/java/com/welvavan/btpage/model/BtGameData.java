package com.welvavan.btpage.model;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the BT channel's game list.
 */
public class BtGameData extends BaseMoreInfo {
    public List<GameInfo> gameList = new ArrayList<>();
}
