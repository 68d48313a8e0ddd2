package com.welvavan.module.area;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏的礼包列表
 */
public class GiftsInfo extends BaseInfo
{
	public List<GiftPkgInfo> giftlist = new ArrayList<>();
}
