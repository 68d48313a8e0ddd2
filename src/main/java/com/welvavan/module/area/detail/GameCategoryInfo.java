package com.welvavan.module.area.detail;

import com.welvavan.module.BaseInfo;

/**
 * 专区的分类列表
 */
public class GameCategoryInfo extends BaseInfo
{
}
