package com.welvavan.widget.photoView.preview.span;

import android.graphics.Matrix;

/**
 * 矩阵工具类
 */
public class MatrixUtil {

    /** 9个基本的参数 */
    private final static float[] matrixValues = new float[9];

    /**
     * 获取矩阵的基本参数
     * 
     * @param matrix 矩阵
     * @param whichValue 某个参数
     * @return 返回参数具体的值
     */
    public static float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * 获取矩阵的缩放信息
     * 
     * @param matrix 矩阵
     * @return 返回真实的缩放信息
     */
    public static float getScale(Matrix matrix) {
        // Length of the mapped x axis, so rotation does not change it: MSCALE_X 0.6 with MSKEW_Y
        // 0.8 gives 1.0.
        return (float) Math.sqrt((float) Math.pow(getValue(matrix, Matrix.MSCALE_X), 2) + (float) Math.pow(
                getValue(matrix, Matrix.MSKEW_Y), 2));
    }
}
