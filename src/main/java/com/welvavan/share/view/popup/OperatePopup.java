/*
 * A dropdown menu with a send entry and a buzz entry, shown under an anchor view. The constructor
 * stores the selected-item count and builds the content through initView. Callers then attach
 * their handlers with setOperateListeners and open the menu with showAt. Each handler dismisses
 * the popup before running the caller's listener.
 */
package com.welvavan.share.view.popup;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.R;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.util.DensityUtils;

public class OperatePopup extends BasePopup {

    private TextView sendText, buzzLayout;
    private RelativeLayout operateLayout;
    /**
     * Number of selected items. It decides whether send is enabled and is appended to its label.
     */
    private int mCount = 0;

    public OperatePopup(FragmentActivity activity, int count) {
        super(activity);
        this.mCount = count;
        initView();
    }

    /**
     * Runs from the constructor, so the three view fields are set before setOperateListeners can
     * use them.
     */
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.pop_user_operate, null);
        operateLayout = (RelativeLayout) v.findViewById(R.id.operate_layout);
        sendText = (TextView) v.findViewById(R.id.operate_send_text);
        buzzLayout = (TextView) v.findViewById(R.id.operate_buzz_layout);
        // With count 3 the label becomes the send string plus " 3". With count 0 or below, the
        // bare string is shown and the entry is disabled.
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
    
    public void setOperateListeners(final View.OnClickListener send, final View.OnClickListener buzz) {
        // Clicks on the container itself, outside the two entries, just close the menu.
        operateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
            
        });
        sendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeats the count check, so the send listener never runs when nothing is
                // selected, even if a click gets through.
                if (mCount > 0) {
                    dismiss();
                    if (send != null) {
                        send.onClick(v);
                    }
                }
            }
        });
        buzzLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (buzz != null) {
                    buzz.onClick(v);
                }
            }
            
        });
    }

    /**
     * Bottom padding is the distance from the anchor's bottom edge to the display bottom. For
     * example, an anchor at y 200 with height 60 on a 1920 px display gets 1660 px. The right
     * padding is 52dp converted to pixels.
     */
    public void showAt(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int offsetX = (int)DensityUtils.dipToPixel(activity.getResources(), 52.0f);
        int y = location[1] + view.getHeight();
        int sHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Anchor the content just below the given view, 52dp from the right edge
        operateLayout.setPadding(0, 0, offsetX, sHeight - y);
        show();
    }
    
    @Override
    protected void onPopupShown() {
        
    }

    @Override
    protected void onPopupDismissed() {

    }

    /**
     * Always true, so outside touches and item taps can always close the popup.
     */
    @Override
    protected boolean canDismiss() {
        return true;
    }

}
