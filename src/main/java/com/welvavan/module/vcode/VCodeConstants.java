/*
 * Holds named int constants for the verification-code module. VALUE_0, VALUE_1 and VALUE_2 are the
 * send_type values VCodeRequester passes, and VALUE_1 is the isSend value VCodeResult counts as
 * sent. VALUE_1_ALT and VALUE_2_ALT repeat the values 1 and 2.
 */
package com.welvavan.module.vcode;

/**
 * 验证码相关常量
 */
public final class VCodeConstants {
    /**
     * Private constructor keeps this constants holder from being instantiated.
     */
    private VCodeConstants() {

    }

    public static final int VALUE_0 = 0;

    public static final int VALUE_1 = 1;
    public static final int VALUE_1_ALT = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_2_ALT = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;
    public static final int VALUE_10 = 10;
    public static final int VALUE_11 = 11;
    public static final int VALUE_12 = 12;
    public static final int VALUE_13 = 13;
    public static final int VALUE_14 = 14;

    public static final int VALUE_16 = 16;
    public static final int VALUE_17 = 17;
    public static final int VALUE_25 = 25;


}
