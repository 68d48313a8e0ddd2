/*
 * Declares public int constants with values 0 through 7, where the letter suffix separates names
 * that share a value. For example, VALUE_0A, VALUE_0B and VALUE_0C are all 0, and VALUE_1A to
 * VALUE_1D are all 1, so callers must choose the constant by name rather than by number.
 */
package com.welvavan.ui.game;

public class GameConstants {

    public static final int VALUE_2B = 2;

    public static final int VALUE_3B = 3;

    public static final int VALUE_5A = 5;

    public static final int VALUE_6A = 6;

    public static final int VALUE_4A = 4;

    public static final int VALUE_7A = 7;

    public static final int VALUE_3C = 3;

    public static final int VALUE_2C = 2;

    public static final int VALUE_0C = 0;

    public static final int VALUE_1C = 1;

    public static final int VALUE_0A = 0;

    public static final int VALUE_1A = 1;

    public static final int VALUE_1D = 1;

    public static final int VALUE_0B = 0;

    public static final int VALUE_1B = 1;

    public static final int VALUE_2A = 2;

    public static final int VALUE_3A = 3;

}
