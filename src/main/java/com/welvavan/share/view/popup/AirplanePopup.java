/*
 * Builds a confirmation popup with OK and cancel rows inflated from the airplane-check layout. A
 * caller constructs it, passes its own click handlers through setListeners, and then shows it.
 */
package com.welvavan.share.view.popup;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.app.res.R;

public class AirplanePopup extends BasePopup {

    private LinearLayout cancelLayout;
    private LinearLayout okLayout;

    public AirplanePopup(FragmentActivity activity) {
        super(activity);
        initView();
    }

    public void initView() {
        LayoutInflater inflaer = LayoutInflater.from(activity);
        View v = inflaer.inflate(R.layout.pop_check_airplane, null);
        cancelLayout = (LinearLayout) v.findViewById(R.id.cancel_layout);
        okLayout = (LinearLayout) v.findViewById(R.id.ok_layout);
        setOutsideTouchable(true);
        setContentView(v);
    }

    /**
     * Each row dismisses the popup before calling the caller's listener. Either listener may be
     * null, in which case the tap only closes the popup.
     */
    public void setListeners(final OnClickListener okListener, final OnClickListener cancelListener) {
        okLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });

        cancelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected boolean isTouchOutsideDismissable() {
        return true;
    }

    /**
     * Nothing needs to happen when the popup appears or hides, so both hooks are empty.
     */
    @Override
    protected void onShown() {
    }

    @Override
    protected void onHidden() {
    }

}
