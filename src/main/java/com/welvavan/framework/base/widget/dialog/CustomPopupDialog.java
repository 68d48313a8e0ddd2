/*
 * Centred dialog with an optional message above a list of buttons, each preceded by a divider.
 * Items with a listener become buttons that call it and then dismiss. Items without one become
 * left-aligned, indented text lines in a fixed colour. Highlight items use a separate colour state
 * list.
 */
package com.welvavan.framework.base.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvavan.ui.component.R;

import java.util.List;

/**
 * 带有提示文字和按钮的对话框
 */
public class CustomPopupDialog extends AlertDialog implements View.OnClickListener {

  private TextView titleView;
  private ViewGroup buttonContainer;
  private TextView messageView;
  private ViewGroup contentView;
  private View titleBar;

  public CustomPopupDialog(Context context, String titleText, List<ButtonItem> buttonItems) {
    super(context);
    // show() runs first so the dialog's own creation has already set its content;
    // window.setContentView below then replaces it, whereas done earlier it would be overwritten.
    show();

    contentView = (ViewGroup) View.inflate(getContext(), R.layout.layout_custom_popup_dialog, null);
    buttonContainer = (ViewGroup) contentView.findViewById(R.id.ll_more);
    messageView = (TextView) contentView.findViewById(R.id.tv_message);

    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();

    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setGravity(Gravity.CENTER);
    window.setAttributes(params);

    window.setContentView(contentView);

    if (buttonItems != null && buttonItems.size() > 0) {
      if (titleText != null && !titleText.isEmpty()) {
        // The message appears only when at least one button is given.
        setMessage(titleText);
      }
      buttonContainer.setVisibility(View.VISIBLE);

      for (ButtonItem item : buttonItems) {
        // Every button, the first included, gets a divider above it.
        addDivider();
        addButton(item);
      }
    }
  }

  public CustomPopupDialog setMessage(String text) {
    messageView.setVisibility(View.VISIBLE);
    messageView.setText(text);
    return this;
  }

  @Override
  public void onClick(View v) {

  }

  public void addButton(final ButtonItem buttonItem) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    TextView item = (TextView) inflater.inflate(buttonItem.layoutRes, buttonContainer, false);
    item.setText(buttonItem.text);
    if (buttonItem.type == ButtonItem.TYPE_HIGHLIGHT) {
      // For an item without a listener, the colour set below replaces this one.
      item.setTextColor(getContext().getResources().getColorStateList(R.color.color_gray_black));
    }

    if (buttonItem.listener != null) {
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          buttonItem.listener.onClick();
          dismiss();
        }
      });
    } else {
      item.setTextColor(getContext().getResources().getColor(R.color.common_color_1));
      item.setGravity(Gravity.LEFT);
      // Two full-width spaces indent the label of a non-clickable line.
      item.setText("　　" + buttonItem.text);
    }

    // Each view is appended after the last child, so rows keep list order.
    buttonContainer.addView(item, buttonContainer.getChildCount());
  }

  public void addDivider() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View item = inflater.inflate(R.layout.layout_common_popup_dialog_divider, buttonContainer, false);
    item.setVisibility(View.VISIBLE);
    buttonContainer.addView(item, buttonContainer.getChildCount());
  }
}
