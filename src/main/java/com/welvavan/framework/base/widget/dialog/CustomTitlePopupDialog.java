/*
 * Centred dialog whose top is a caller-supplied layout, inflated from a resource id and filled in
 * by a TitleBinder, followed by buttons that each have a divider above them. Like
 * CustomPopupDialog, it is shown before the window content is replaced. Items with a listener
 * become dismissing buttons, while those without one become left-aligned, indented text lines.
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
 * 带有自定义标题视图和按钮的对话框
 */
public class CustomTitlePopupDialog extends AlertDialog implements View.OnClickListener {

  private TextView titleView;
  private ViewGroup buttonContainer;

  private ViewGroup contentView;
  private View titleBar;

  /**
   * The titleView parameter is a layout resource id and hides the field of the same name.
   */
  public CustomTitlePopupDialog(Context context, int titleView, TitleBinder binder, List<ButtonItem> buttonItems) {
    super(context);
    // Called before the content is built, so the window content set below is not overwritten by
    // the dialog's own creation.
    show();

    View viewTitle = LayoutInflater.from(context)
        .inflate(titleView, null, false);

    contentView = (ViewGroup) View.inflate(getContext(), R.layout.layout_custom_title_popup_dialog, null);
    buttonContainer = (ViewGroup) contentView.findViewById(R.id.ll_more);
    // The title is the container's first child, above every divider and button, and it is bound
    // only after being attached.
    buttonContainer.addView(viewTitle);
    binder.onBindTitle(viewTitle);
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();

    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setGravity(Gravity.CENTER);
    window.setAttributes(params);

    window.setContentView(contentView);

    if (buttonItems != null && buttonItems.size() > 0) {
      // The title lives in this container, so with no buttons its visibility is whatever the
      // layout gives the container.
      buttonContainer.setVisibility(View.VISIBLE);

      for (ButtonItem item : buttonItems) {
        addDivider();
        addButton(item);
      }
    }
  }

  public CustomTitlePopupDialog setMessage(String text) {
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
      // The highlight colour is replaced below when the item has no listener.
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

    buttonContainer.addView(item, buttonContainer.getChildCount());
  }

  public void addDivider() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View item = inflater.inflate(R.layout.layout_common_popup_dialog_divider, buttonContainer, false);
    item.setVisibility(View.VISIBLE);
    buttonContainer.addView(item, buttonContainer.getChildCount());
  }

  public interface TitleBinder {
    void onBindTitle(View view);
  }
}
