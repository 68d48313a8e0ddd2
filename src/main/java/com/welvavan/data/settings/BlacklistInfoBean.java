package com.welvavan.data.settings;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the signed-in user's blacklist.
 */
public class BlacklistInfoBean extends BaseMoreInfo {
    public List<BlackUserInfo> blackListList = new ArrayList<>();
}
