/*
 * Builds a context menu for one transfer record with open, delete and resend entries. The record's
 * download state, file type and apk state decide which entries show and what the open entry says.
 * bindRecord sets up the views, setListeners attaches the caller's handlers, and positionAt places
 * the menu beside an anchor view and shows it. The height used for placement is summed from the
 * entries that bindRecord left visible.
 */
package com.welvavan.share.view.popup;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.R;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.util.DensityUtils;

public class RecordOperatePopup extends BasePopup {

    private RelativeLayout operateLayout;

    private TextView openText, deleteText, resendText;

    public RecordOperatePopup(FragmentActivity activity,FileRecode record) {
        super(activity);
        bindRecord(record);
    }

    public void bindRecord(FileRecode record) {
        LayoutInflater inflaer = LayoutInflater.from(activity);
        View v = inflaer.inflate(R.layout.pop_record_operate, null);
        openText = (TextView) v.findViewById(R.id.open);
        deleteText = (TextView) v.findViewById(R.id.delete);
        resendText = (TextView) v.findViewById(R.id.resend);
        operateLayout = (RelativeLayout) v.findViewById(R.id.operate_layout);

        // The open entry appears only for records in STATE_CONNECTING; every other state hides it.
        if (record.getDownLoadState() != ShareConfig.STATE_CONNECTING) {
            openText.setVisibility(View.GONE);
        } else {
            // For file type 1, the label follows the apk state: 2 picks the open string, 1 picks
            // the upgrade string, and 0 or any other value picks the install string. Other file
            // types use the open string.
            if (record.getFileType() == 1) {
                if (record.getApkState()==2) {
                    openText.setText(RapidShareApplication.getInstance().getContext().getString(R.string.send_file_open));
                } else if (record.getApkState()==0) {
                    openText.setText(RapidShareApplication.getInstance().getContext().getString(R.string.send_file_install));
                } else if (record.getApkState()==1) {
                    openText.setText(RapidShareApplication.getInstance().getContext().getString(R.string.send_file_upgrade));
                } else {
                    openText.setText(RapidShareApplication.getInstance().getContext().getString(R.string.send_file_install));
                }
            } else {
                openText.setText(RapidShareApplication.getInstance().getContext().getString(R.string.send_file_open));
            }
        }
        // Resend stays visible for STATE_CONNECTING records and for sender records in
        // STATE_CONNECTED. For example, a received record in STATE_CONNECTED hides it.
        if (record.getDownLoadState() != ShareConfig.STATE_CONNECTING
                && !(record.isSender() && record.getDownLoadState() == ShareConfig.STATE_CONNECTED)) {
            resendText.setVisibility(View.GONE);
        }
        setOutsideTouchable(true);
        setContentView(v);
    }

    public void setListeners(final OnClickListener openListener, final OnClickListener deleteListener, final OnClickListener resendListener) {
        openText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (openListener != null) {
                    openListener.onClick(v);
                }
            }
        });

        deleteText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (deleteListener != null) {
                    deleteListener.onClick(v);
                }
            }
        });

        resendText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (resendListener != null) {
                    resendListener.onClick(v);
                }
            }
        });

        // A tap on the surrounding layout closes the menu without any callback.
        operateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the menu below the anchor view, or above it when it would run past the bottom of the screen.
     */
    public void positionAt(View view) {
        // Each visible entry adds 36dp to the expected menu height. If 36dp converts to 108 px,
        // three visible entries give 324 px.
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        int viewHieght = 0;
        if (openText.getVisibility()==View.VISIBLE) {
            viewHieght += DensityUtils.dipToPixel(activity.getResources(), 36.0F);
        }
        if (deleteText.getVisibility()==View.VISIBLE) {
            viewHieght += DensityUtils.dipToPixel(activity.getResources(), 36.0F);
        }
        if (resendText.getVisibility()==View.VISIBLE) {
            viewHieght += DensityUtils.dipToPixel(activity.getResources(), 36.0F);
        }
        // The menu's left edge is placed 84dp left of the anchor's right edge.
        int x = (int) (position[0] + view.getWidth()- DensityUtils.dipToPixel(activity.getResources(), 84.0F));
        int y = position[1] + view.getHeight();
        // For example, take an anchor with top 1500 and height 60, a 324 px menu and an 1800 px
        // screen. y starts at 1560, and 1560+324=1884 exceeds 1800, so y becomes 1500-324=1176 and
        // the menu sits above the anchor.
        if (y+viewHieght > activity.getWindowManager().getDefaultDisplay().getHeight()) {
            y = position[1] - viewHieght;
        }
        // The computed screen coordinates are applied as left and top padding on operateLayout
        // before showing.
        operateLayout.setPadding(x, y, 0, 0);
        show();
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
