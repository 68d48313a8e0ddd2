package com.welvavan.module.topic;

import com.welvavan.module.BaseInfo;

/**
 * 版块分类列表
 */
public class ZoneCategory extends BaseInfo
{
}
