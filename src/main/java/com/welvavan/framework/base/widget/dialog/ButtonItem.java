/*
 * Plain data for one dialog button: label, normal or highlight type, click callback and row
 * layout. Both constructors set the row layout to the shared popup button layout, and the
 * two-argument one uses the normal type.
 */
package com.welvavan.framework.base.widget.dialog;

import com.welvavan.ui.component.R;

public class ButtonItem {

  public static final int TYPE_NORMAL    = 0;
  public static final int TYPE_HIGHLIGHT = 1;

  public interface ClickListener {

    public void onClick();

  }

  public String text;
  public int    layoutRes;
  public int    type;

  public ClickListener listener;

  public ButtonItem(String text, ClickListener listener) {
    this(text, TYPE_NORMAL, listener);
  }

  public ButtonItem(String text, int type, ClickListener listener) {
    this.text = text;
    this.listener = listener;
    this.type = type;
    this.layoutRes = R.layout.layout_common_popup_dialog_button;
  }
}
