/*
 * Shows a gift code in a dialog that uses the app's dialog theme. A copy button puts the code on
 * the clipboard and logs a statistics event. A view switcher shows one of two variants depending
 * on the cash type, and a confirm button closes the dialog. The CashInfo given to the constructor
 * is the only source of what is shown.
 */
package com.welvavan.ui.profile.giftconversion.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.skin.theme.ThemeUtils;
import com.welvavan.resources.R;
import com.welvavan.data.profile.giftconversion.CashInfo;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;

public class GiftCodeDialog extends Dialog
{

    private ViewSwitcher cashSwitcher;
    private TextView codeText, copyButton;
    private View confirmButton;

    /**
     * Set once in the constructor and read by every step in onCreate and by the copy listener.
     */
    private final CashInfo cashInfo;

    public GiftCodeDialog(@NonNull Context context, CashInfo data)
    {
        super(context, ThemeUtils.getDialogTheme());
        cashInfo = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_gift_code);

        // initViews must run first, because the later steps use the views it looks up.
        initViews();
        showCode();
        updateCashType();
        bindListeners();
    }

    private void showCode()
    {
        codeText.setText(cashInfo.code);
    }

    private void updateCashType()
    {
        // Only a cash type of exactly 0 shows the first child. Any other value, including negative
        // ones, shows the second.
        if(cashInfo.cashType == 0)
        {
            cashSwitcher.setDisplayedChild(0);
        }
        else
        {
            cashSwitcher.setDisplayedChild(1);
        }
    }

    private void bindListeners()
    {
        copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty or missing code gets a loading message and copies nothing, so an empty
                // string never reaches the clipboard or the statistics log.
                if(StringUtils.isEmpty(cashInfo.code))
                {
                    ToastUtil.show("礼包码加载中...");
                }
                else
                {
                    ClipboardUtils.copyText(cashInfo.code);
                    StatisticsManager.getInstance().logEvent("copy_game_gift_vericode");
                    ToastUtil.show("复制成功");
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    private void initViews()
    {
        cashSwitcher = (ViewSwitcher) findViewById(R.id.sw_cash_switch);
        codeText = (TextView) findViewById(R.id.tv_game_gift_code);
        copyButton = (TextView) findViewById(R.id.tv_copy_game_gift_code);
        confirmButton = findViewById(R.id.ly_confirm);
        // The copy button's background is drawn in code as a solid rounded rectangle, replacing
        // any background set in the layout.
        copyButton.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(getContext(), Color.parseColor("#18D569"), 2));
    }
}
