/*
 * Integer shape constants; IntDef with SOURCE retention lets lint restrict annotated parameters to
 * these two values, with no runtime check.
 */
package com.welvavan.widget.photoView.preview;

import android.support.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 形状变换类型
 */

@IntDef({ShapeType.CIRCLE, ShapeType.RECTANGLE})
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.SOURCE)
public @interface ShapeType {
    int CIRCLE = 0;
    int RECTANGLE = 1;
}
