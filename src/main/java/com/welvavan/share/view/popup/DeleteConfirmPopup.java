/*
 * Shows a delete confirmation with OK and cancel rows plus a check row that toggles a checkbox.
 * When OK is tapped, the checked flag, flipped by the check row, decides which of the two caller
 * listeners runs. Views are inflated in the constructor, so setListeners can be called right after
 * construction.
 */
package com.welvavan.share.view.popup;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.app.res.R;

public class DeleteConfirmPopup extends BasePopup {

    private LinearLayout cancelLayout;
    private LinearLayout okLayout;
    private LinearLayout checkLayout;
    private CheckBox checkBox;
    /**
     * Starts false for each new popup and tracks the checkbox state as set through the check row.
     */
    boolean checked = false;

    public DeleteConfirmPopup(FragmentActivity activity) {
        super(activity);
        initView();
    }

    public void initView() {
        LayoutInflater inflaer = LayoutInflater.from(activity);
        View view = inflaer.inflate(R.layout.pop_delete_affirm, null);
        okLayout = (LinearLayout) view.findViewById(R.id.ok_layout);
        cancelLayout = (LinearLayout) view.findViewById(R.id.cancel_layout);
        checkLayout = (LinearLayout) view.findViewById(R.id.check_layout);
        checkBox = (CheckBox) view.findViewById(R.id.check_checkbox);
        setOutsideTouchable(true);
        setPopupView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setListeners(final OnClickListener okListener, final OnClickListener cancelListener) {
        okLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // the checkbox decides which listener the OK button triggers
                if (checked) {
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                } else {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            }
        });

        // The cancel row only dismisses and runs neither caller listener, so cancelListener is
        // reached only through OK with the box unchecked.
        cancelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        checkLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flipping the field and then pushing it into the CheckBox keeps the two in step;
                // for example, two taps return both to false.
                checked = !checked;
                checkBox.setChecked(checked);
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
