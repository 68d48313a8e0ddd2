package com.welvavan.module.area.detail;

import com.welvavan.module.BaseInfo;

/**
 * 专区的专题列表
 */
public class GameDetailSpecInfo extends BaseInfo
{
}
