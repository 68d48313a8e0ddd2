package com.welvavan.share.util;

import android.content.res.Resources;
import android.view.View;

/**
 * apk 进行尺寸适配的 帮助类
 */
public class DensityUtils{
    /**
     * 私有构造方法，工具类不可实例化
     */
    private DensityUtils() {
    }
    /** 　　* dipToPixel　　* 根据手机的分辨率从 dp 的单位 转成为 px(像素)　　　　 *　
     * dip值　　　　* 长度 单位为dipx　　* 根据目前手机的像素密度 与标准像素密度做比较
     * 　　* px值 　　　　* 长度 单位为px　　 */
    public static float dipToPixel(View view, float dip) {
        return dipToPixel(view.getResources(), dip);
    }

    /**
     * The added 0.5 makes a later int cast round to nearest. The float itself is unrounded, so 10
     * dip at density 1.5 gives 15.5.
     */
    public static float dipToPixel(Resources res,float dip) {
        final float SCALE = res.getDisplayMetrics().density;
        return dip * SCALE + 0.5f;
    }

}
