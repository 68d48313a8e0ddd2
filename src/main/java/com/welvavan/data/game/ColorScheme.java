/*
 * Groups seven int color values under named roles in one mutable object; the constructor sets all
 * seven, and every field stays public and writable afterwards.
 */
package com.welvavan.data.game;

/**
 * 颜色模板
 */
public class ColorScheme {

  public int colorPrimary;

  public int colorSecondary;

  public int colorSplit;

  public int colorBackground;

  public int colorBackgroundPressed;

  public int colorBackgroundQuote;

  public int colorButton;

  /**
   * All seven parameters are ints in field order, so swapping two adjacent arguments still
   * compiles and silently assigns the wrong role.
   */
  public ColorScheme(int colorPrimary, int colorSecondary, int colorSplit, int colorBackground,
      int colorBackgroundPressed, int colorBackgroundQuote, int colorButton) {
    this.colorPrimary = colorPrimary;
    this.colorSecondary = colorSecondary;
    this.colorSplit = colorSplit;
    this.colorBackground = colorBackground;
    this.colorBackgroundPressed = colorBackgroundPressed;
    this.colorBackgroundQuote = colorBackgroundQuote;
    this.colorButton = colorButton;
  }
}
