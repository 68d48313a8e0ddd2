package com.welvavan.cooperationproducer.data;

import com.welvavan.wechatgame.WechatGameNavTabEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Server switches for WeChat mini games: the tabs of the mini game page (navigator) and the
 * recommend title.
 */
public class WXMiniGameGlobalConfig {
    public List<WechatGameNavTabEntry> navigator = new ArrayList<>();
    public DSPGameGlobalConfig.ToggleConfig toggleConfig = new DSPGameGlobalConfig.ToggleConfig();
}
