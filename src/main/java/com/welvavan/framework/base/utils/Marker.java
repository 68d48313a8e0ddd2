package com.welvavan.framework.base.utils;

/**
 * 标记注解
 */
public @interface Marker {
}
