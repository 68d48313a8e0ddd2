package com.welvavan.module.area.spec;

import com.welvavan.module.BaseInfo;

/**
 * 专区第三种样式里一个专题的数据
 */
public class SpecialZoneInfoThreeItemInfo extends BaseInfo
{
}
