/*
 * Presents an operations menu with invite and disconnect entries. The surrounding operate layout
 * acts as a backdrop that closes the menu when tapped. The constructor inflates the views, and
 * setListeners then attaches the caller's handlers.
 */
package com.welvavan.share.view.popup;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.R;

public class NoUserOperatePopup extends BasePopup {

    private RelativeLayout operateLayout;

    private TextView inviteText, disconnectText;

    public NoUserOperatePopup(FragmentActivity activity) {
        super(activity);
        initView();
    }

    public void initView() {
        LayoutInflater inflaer = LayoutInflater.from(activity);
        View v = inflaer.inflate(R.layout.pop_no_user_operate, null);
        operateLayout = (RelativeLayout) v.findViewById(R.id.operate_layout);
        inviteText = (TextView) v.findViewById(R.id.operate_invite_text);
        disconnectText = (TextView) v.findViewById(R.id.operate_disconnect_text);
        setOutsideTouchable(true);
        setContentView(v);
    }

    /**
     * The parameters come disconnect first, then invite. Each entry dismisses before its listener
     * runs, and a null listener turns the tap into a plain dismiss.
     */
    public void setListeners(final OnClickListener disconnectListener, final OnClickListener inviteListener ) {
        // A tap on the backdrop closes the menu without calling either listener.
        operateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        disconnectText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (disconnectListener != null) {
                    disconnectListener.onClick(v);
                }
            }
        });

        inviteText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (inviteListener != null) {
                    inviteListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected boolean isTouchOutsideDismissable() {
        return true;
    }

    /**
     * Nothing extra happens on show or hide, so these hooks stay empty.
     */
    @Override
    protected void onShown() {
    }

    @Override
    protected void onHidden() {
    }

}
