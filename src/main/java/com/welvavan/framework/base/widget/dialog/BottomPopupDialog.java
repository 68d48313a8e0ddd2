/*
 * Bottom-anchored dialog with an optional message, a column of buttons separated by dividers, and
 * a separate cancel-style button. The constructor inflates the layout and sets a wrap-content
 * window pinned to the bottom. It then fills the button container, where each button runs its
 * listener and then dismisses. show() displays the dialog only for a non-null context that is not
 * a finishing ShadowActivity.
 */
package com.welvavan.framework.base.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvavan.ui.component.R;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.ShadowDialog;

import java.util.List;

/**
 * 底部弹出的按钮列表对话框
 */
public class BottomPopupDialog extends ShadowDialog
    implements View.OnClickListener {

  /**
   * An id is this base plus the container's child count, dividers included: with a title, the
   * first button follows a divider and gets base + 1.
   */
  private static final int ITEM_ID_BASE = 135798642;

  private TextView cancelButton;
  private ViewGroup buttonContainer;
  private TextView messageView;
  private ViewGroup contentView;
  private View titleBar;

  public BottomPopupDialog(Context context, String title, List<ButtonItem> buttonItems,
      String buttonText) {
    // The text becomes an item with no listener, so that button only dismisses.
    this(context, title, buttonItems, new ButtonItem(buttonText, null));
  }

  public BottomPopupDialog(Context context, String title, List<ButtonItem> buttonItems,
                                                         final ButtonItem button) {
    super(context, R.style.Dialog_Fullscreen);
    contentView = (ViewGroup) View.inflate(getContext(), R.layout.layout_common_popup_dialog, null);
    buttonContainer = (ViewGroup) contentView.findViewById(R.id.ll_more);
    messageView = (TextView) contentView.findViewById(R.id.tv_message);
    cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (button != null && button.listener != null) {
          button.listener.onClick();
        }
        dismiss();
      }
    });
    setContentView(contentView);
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setGravity(Gravity.BOTTOM);
    window.setAttributes(params);

    window.setWindowAnimations(R.style.DialogAnimation);

    // The message shows only when at least one button is given, and a divider precedes every
    // button except the first when there is no title. A title with two items gives message,
    // divider, button, divider, button; no title gives button, divider, button.
    if (buttonItems != null && buttonItems.size() > 0) {
      if (title != null && !title.isEmpty()) {
        setMessage(title);
      }
      buttonContainer.setVisibility(View.VISIBLE);
      for (int i = 0; i < buttonItems.size(); i++) {
        if (i == 0) {
          if (title != null && !title.isEmpty()) {
            addDivider();
          }
        } else {
          addDivider();
        }
        addButton(buttonItems.get(i));
      }
    }

    // Without non-empty text, the cancel button keeps the visibility set in the layout.
    if (button != null && button.text != null && !button.text.isEmpty()) {
      cancelButton.setVisibility(View.VISIBLE);
      cancelButton.setText(button.text);
    }
  }

  public BottomPopupDialog setMessage(String text) {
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
    item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // There is no null check here, so every item passed to addButton needs a listener.
        buttonItem.listener.onClick();
        dismiss();
      }
    });
    item.setId(ITEM_ID_BASE + buttonContainer.getChildCount());
    buttonContainer.addView(item, buttonContainer.getChildCount());
  }

  public void addDivider() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View item = inflater.inflate(R.layout.layout_common_popup_dialog_divider, buttonContainer, false);
    item.setVisibility(View.VISIBLE);
    buttonContainer.addView(item, buttonContainer.getChildCount());
  }

  @Override
  public void show() {
    // 宿主为正在结束的 ShadowActivity 时不显示
    Context context = getContext();
    if (context != null && context instanceof ShadowActivity) {
      if (!((ShadowActivity)context).isFinishing()) {
        super.show();
      }
    } else if (context != null) {
      super.show();
    }
  }
}
