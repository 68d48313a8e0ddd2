package com.welvavan.module.profile;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间样式列表，obtainedIds 为用户已获得的样式 id
 */
public class SpaceStyleListInfo extends BaseMoreInfo
{
	public ArrayList<ProfileSpaceStyle> spacelist = new ArrayList<>();
	public List<Integer> obtainedIds = new ArrayList<>();
}
