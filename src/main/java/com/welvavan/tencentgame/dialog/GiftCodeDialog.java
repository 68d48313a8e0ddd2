/*
 * Dialog that shows the outcome of a gift-code claim. onCreate inflates the layout, caches its
 * views, gives the copy button and the code box rounded backgrounds, and wires both buttons.
 * showResult then fills the views from a TenCentZoneGiftResultInfo. It switches between a success
 * layout with code, redemption path and validity range, and a failure layout with the result's msg
 * text. The copy button carries the latest result as its tag, so copying reads the code from
 * whatever showResult last received.
 */
package com.welvavan.tencentgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.resources.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.tencentgame.data.TenCentZoneGiftResultInfo;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;

public class GiftCodeDialog extends Dialog {
    private View giftCodeLayout;
    private View obtainWayLayout;
    private View effectiveTimeLayout;

    private TextView resultText;
    private TextView codeText;
    private TextView obtainWayText;
    private TextView timeLimitText;
    private TextView copyButton;
    private View confirmButton;
    private TextView emptyText;

    public GiftCodeDialog(@NonNull Context context) {
        // The dialog theme comes from ThemeUtils, so the frame follows the app's current skin.
        super(context, ThemeUtils.getDialogTheme());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_zone_gift_code);

        findViews();

        applyBackgrounds();

        bindListeners();
    }

    private void applyBackgrounds() {
        // The corner radius is given as 2 dp and converted to pixels by DensityUtils.
        Drawable copyButtonBackground = DrawableUtils.createRoundRect(
            getContext(),
            Color.parseColor("#F9E6CD"),
            DensityUtils.dipToPx(getContext(), 2)
        );
        copyButton.setBackgroundDrawable(copyButtonBackground);

        // The code box color is picked by day or night mode once, in onCreate. Switching modes
        // while the dialog exists does not restyle it.
        Drawable giftCodeBackground = DrawableUtils.createRoundRect(
            getContext(),
            ThemeUtils.isDayMode()?Color.parseColor("#FAFAFA"):Color.parseColor("#969696"),
            DensityUtils.dipToPx(getContext(), 2)
        );
        codeText.setBackgroundDrawable(giftCodeBackground);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the result that showResult stored, so the copied code matches the one on
                // display.
                TenCentZoneGiftResultInfo info = (TenCentZoneGiftResultInfo) v.getTag();

                // An empty cdkey means there is nothing to copy yet, so only a toast is shown and
                // the clipboard is left alone.
                if (StringUtils.isEmptyText(info.resultInfo.cdkey))
                    ToastUtil.show("礼包码加载中...");
                else {
                    // Surrounding whitespace is trimmed before copying, and each successful copy
                    // is logged as a statistics event.
                    ClipboardUtils.copy(info.resultInfo.cdkey.trim());
                    StatisticsManager.getInstance().sendEvent("copy_game_gift_vericode");
                    ToastUtil.show("复制成功");
                }
            }
        });
    }

    private void findViews() {
        giftCodeLayout = findViewById(R.id.ll_gift_code);
        obtainWayLayout = findViewById(R.id.ll_obtain_way);
        effectiveTimeLayout = findViewById(R.id.ll_effective_time);
        resultText = (TextView) findViewById(R.id.tv_receive_result);
        codeText = (TextView) findViewById(R.id.tv_vericode);
        obtainWayText = (TextView) findViewById(R.id.tv_obtain_way);
        timeLimitText = (TextView) findViewById(R.id.tv_gift_time_limit);
        copyButton = (TextView) findViewById(R.id.tv_copy_vericode);
        confirmButton = findViewById(R.id.ly_confirm);
        emptyText = (TextView) findViewById(R.id.tv_gift_receive_empty);
    }

    /**
     * Uses the views cached in onCreate, so the dialog must already have been created, for example
     * by show(), before this is called.
     */
    public void showResult(TenCentZoneGiftResultInfo info) {
        // A null result closes the dialog instead of showing an empty state.
        if (info == null) {
            dismiss();
            return;
        }

        // The tag is set before branching, so it updates for every non-null result, including
        // codes other than 1 and 0.
        copyButton.setTag(info);

        // Code 1 is success and code 0 is failure. Any other code changes only the tag and leaves
        // the previous views as they were.
        if (info.code == 1) {
            showSuccessState();

            resultText.setTextColor(Color.parseColor("#1CB657"));
            resultText.setText("礼包领取成功");

            codeText.setText(info.resultInfo.cdkey);
            obtainWayText.setText(info.resultInfo.exchange_path);
            // The range is shown as the two time values joined by a tilde, for example "A ~ B".
            timeLimitText.setText(info.resultInfo.effective_time + " ~ " + info.resultInfo.expiration_time);
        } else if (info.code == 0) {
            showFailureState();

            resultText.setTextColor(Color.parseColor("#F4384E"));
            resultText.setText("礼包领取失败");

            emptyText.setText(info.msg);
        }
    }

    /**
     * Failure shows only the message view and hides all three detail rows; showSuccessState does
     * the reverse.
     */
    private void showFailureState() {
        emptyText.setVisibility(View.VISIBLE);
        giftCodeLayout.setVisibility(View.GONE);
        obtainWayLayout.setVisibility(View.GONE);
        effectiveTimeLayout.setVisibility(View.GONE);
    }

    private void showSuccessState() {
        emptyText.setVisibility(View.GONE);
        giftCodeLayout.setVisibility(View.VISIBLE);
        obtainWayLayout.setVisibility(View.VISIBLE);
        effectiveTimeLayout.setVisibility(View.VISIBLE);
    }
}
