/*
 * Shows a themed confirmation dialog with a title, a message, up to three buttons (cancel, other,
 * confirm) and an optional tip checkbox, and forwards each click to a CommonDialogCallback. The
 * constructor inflates the layout and binds one shared click listener. Callers then fill in text
 * through setTitleAndMessage and setButtons and call showIfActive. Each button click first
 * dismisses the dialog, but only while the owning Activity is not finishing, and then calls the
 * matching callback method. Tip clicks leave the dialog open.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.welvavan.resource.R;
import com.skin.theme.ThemeUtils;

public class CommonDialog extends Dialog
{
    /**
     * The methods take no arguments, so the caller tells the choices apart only by which method
     * fires.
     */
    public interface CommonDialogCallback
    {
        void onTipClick();
        void onConfirm();
        void onOther();
        void onCancel();
    }

    private Activity activity = null;
    private CommonDialogCallback callback = null;
    private CommonDialog self;

    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView otherView;
    private TextView confirmView;

    public CommonDialog(Activity context, CommonDialogCallback callback)
    {
        super(context, ThemeUtils.getDialogTheme());
        this.activity = context;
        this.callback = callback;
        this.self = this;

        // init runs inside the constructor, so the views exist as soon as the object is built and
        // the setters can be called before the dialog is shown.
        init();
    }

    private void init()
    {
        setContentView(R.layout.dialog_global);

        // All four clickable views share clickListener, which branches on the view id.
        findViewById(R.id.cb_tip).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_other).setOnClickListener(clickListener);
        findViewById(R.id.tv_confirm).setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        otherView = (TextView) findViewById(R.id.tv_other);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
    }

    /**
     * Field initializers run before the constructor body, so clickListener is already assigned
     * when init attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int viewId = v.getId();
            if (viewId == R.id.cb_tip) {
                if (callback != null) {
                    callback.onTipClick();
                }
            } else if (viewId == R.id.tv_cancel) {
                // If the Activity is null or finishing, dismiss is skipped but the callback still
                // fires.
                if ((activity != null) && (!activity.isFinishing())) {
                    self.dismiss();
                }
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (viewId == R.id.tv_other) {
                if ((activity != null) && (!activity.isFinishing())) {
                    self.dismiss();
                }
                if (callback != null) {
                    callback.onOther();
                }
            } else if (viewId == R.id.tv_confirm) {
                if ((activity != null) && (!activity.isFinishing())) {
                    self.dismiss();
                }
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        }
    };

    /**
     * Shows only when an Activity is attached and not finishing, so a dialog created during
     * teardown is silently not shown.
     */
    public void showIfActive()
    {
        if ((activity != null) && (!activity.isFinishing())) {
            show();
        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    /**
     * A null title or message hides its view. A non-null one only sets the text and does not make
     * a previously hidden view visible again.
     */
    public void setTitleAndMessage(String title, String message)
    {
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }

    /**
     * Follows the same null rules as the String overload; taking a CharSequence lets styled text
     * keep its spans.
     */
    public void setTitleAndMessage(String title, CharSequence message)
    {
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }

    /**
     * A null cancel or other hides that button and its divider. A later non-null value shows the
     * button again, but the divider stays hidden. Confirm is never hidden: null just keeps the
     * layout's text. For example, setButtons(null, null, "OK") leaves a single confirm button.
     */
    public void setButtons(String cancel, String other, String confirm)
    {
        if (cancel == null) {
            cancelView.setVisibility(View.GONE);
            findViewById(R.id.split_cancle).setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancel);
        }

        if (other == null) {
            otherView.setVisibility(View.GONE);
            findViewById(R.id.split_other).setVisibility(View.GONE);
        } else {
            otherView.setVisibility(View.VISIBLE);
            otherView.setText(other);
        }

        if (confirm != null) {
            confirmView.setText(confirm);
        }
    }

    /**
     * Makes the tip checkbox visible; nothing in this class hides it again.
     */
    public void showCheckTip()
    {
        findViewById(R.id.cb_tip).setVisibility(View.VISIBLE);
    }

}
