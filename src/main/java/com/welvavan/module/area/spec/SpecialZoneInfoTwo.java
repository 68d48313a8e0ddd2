package com.welvavan.module.area.spec;

import com.welvavan.module.BaseInfo;

/**
 * 专区第二种样式的数据
 */
public class SpecialZoneInfoTwo extends BaseInfo
{
}
