/*
 * Shows a two-button alert whose title and message come from the constructor arguments. setContent
 * inflates the layout and fills in the text, and setOkListener then wires up the buttons.
 */
package com.welvavan.share.view.popup;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.res.R;

public class ExistPopup extends BasePopup {



    private LinearLayout cancelLayout;
    private LinearLayout okLayout;
    private TextView messageView;
    private TextView titleView;

    public ExistPopup(FragmentActivity activity, String titleMsg, String msg) {
        super(activity);
        setContent(titleMsg, msg);
    }

    /**
     * Each call inflates a fresh view and replaces the stored fields, so setOkListener must be
     * called after the latest setContent to reach the buttons actually shown.
     */
    public void setContent(String titleMsg, String msg) {
        LayoutInflater inflaer = LayoutInflater.from(activity);
        View v = inflaer.inflate(R.layout.pop_exist, null);
        titleView = (TextView) v.findViewById(R.id.title);
        messageView = (TextView) v.findViewById(R.id.alert_msg);
        cancelLayout = (LinearLayout) v.findViewById(R.id.cancel_layout);
        okLayout = (LinearLayout) v.findViewById(R.id.ok_layout);
        // Null, empty or whitespace-only text leaves the layout's own default text in place; for
        // example, "  " trims to length 0 and is skipped.
        if (msg != null && msg.trim().length() > 0) {
            messageView.setText(msg);
        }
        if (titleMsg != null && titleMsg.trim().length() > 0) {
            titleView.setText(titleMsg);
        }
        setOutsideTouchable(true);
        setPopupView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOkListener(final OnClickListener okListener) {
        okLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other popups, OK runs the caller's listener before dismissing. A null
                // listener just dismisses.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });

        cancelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected boolean isTouchOutsideDismissable() {
        return true;
    }

    @Override
    protected void onShown() {
    }

    @Override
    protected void onHidden() {
    }

}
