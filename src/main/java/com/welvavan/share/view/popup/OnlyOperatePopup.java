/*
 * Presents an operations menu with send, buzz and disconnect entries, where the file count passed
 * to the constructor shapes the send entry. The count is stored before initView runs, because
 * initView reads it to set the send label and whether the entry is enabled. The send click handler
 * reads the count again when tapped.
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

public class OnlyOperatePopup extends BasePopup {

    private RelativeLayout operateLayout;

    private TextView buzzLayout, sendText, disconnectText;
    private int mCount = 0;

    public OnlyOperatePopup(FragmentActivity activity,int count) {
        super(activity);
        mCount = count;
        initView();
    }

    public void initView() {
        LayoutInflater inflaer = LayoutInflater.from(activity);
        View v = inflaer.inflate(R.layout.pop_only_operate, null);
        operateLayout = (RelativeLayout) v.findViewById(R.id.operate_layout);
        sendText = (TextView) v.findViewById(R.id.operate_send_text);
        disconnectText = (TextView) v.findViewById(R.id.operate_disconnect_text);
        buzzLayout = (TextView) v.findViewById(R.id.operate_buzz_layout);
        // A positive count is appended to the label after a space, so count 3 gives the send
        // string followed by " 3". A count of zero or less shows the bare label and disables the
        // entry.
        if (mCount > 0) {
            sendText.setEnabled(true);
            sendText.setText(RapidShareApplication.getInstance().getContext().getString(R.string.single_send_file) + " " + mCount);
        } else {
            sendText.setEnabled(false);
            sendText.setText(RapidShareApplication.getInstance().getContext().getString(R.string.single_send_file));
        }
        setOutsideTouchable(true);
        setContentView(v);
    }

    /**
     * The views exist from the constructor onward, so this can follow construction directly. Any
     * listener may be null.
     */
    public void setListeners(final OnClickListener disconnectListener, final OnClickListener sendListener, final OnClickListener buzzListener) {
        // The backdrop layout closes the menu without calling any listener.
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

        sendText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no files, a send tap neither dismisses nor calls the listener, so the menu
                // stays open.
                if (mCount > 0) {
                    dismiss();
                    if (sendListener != null) {
                        sendListener.onClick(v);
                    }
                }
            }
        });

        buzzLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (buzzListener != null) {
                    buzzListener.onClick(v);
                }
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
