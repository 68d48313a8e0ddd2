package com.welvavan.module.profile;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间样式的分类
 */
public class SpaceCategoryList extends BaseInfo
{
	public List<SpaceCategory> list = new ArrayList<>();
}
