/*
 * Chooses the format for network images from the screen width: a width of 800 or more gives
 * FORMAT_240, and anything narrower gives FORMAT_160.
 */
package com.welvavan.login;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.utils.DensityUtils;

/**
 * Desc:  image 格式助手
 */
public class ImageFormatHelper {


    /**
     * 获取格式
     * */
    public static Config.NetFormat getNetFormat(@NonNull Context context){

       return DensityUtils.getScreenWidth(context) >= 800 ? Config.NetFormat.FORMAT_240 : Config.NetFormat.FORMAT_160;

    }




}
