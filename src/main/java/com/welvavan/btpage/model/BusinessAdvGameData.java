package com.welvavan.btpage.model;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Games a business partner advertises on the BT channel.
 */
public class BusinessAdvGameData extends BaseInfo {
    public List<GameInfo> gameList = new ArrayList<>();
}
