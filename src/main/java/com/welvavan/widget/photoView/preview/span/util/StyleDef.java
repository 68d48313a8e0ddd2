/*
 * Marks parameters, kept in source only, whose values come from the style constants declared here:
 * DEFAULT or one of three variants.
 */
package com.welvavan.widget.photoView.preview.span.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 样式类型
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface StyleDef {

    /** 默认 */
    int DEFAULT = 0;
    int VARIANT_ONE = 0x01;
    int VARIANT_TWO = 0x02;
    int VARIANT_THREE = 0x03;
}
