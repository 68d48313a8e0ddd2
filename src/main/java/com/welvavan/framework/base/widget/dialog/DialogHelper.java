/*
 * Static factory for the app's dialogs. Each method builds a Dialog, an AlertDialog or a dialog
 * class from this package, fills a layout from this module's resources, wires the buttons to an
 * optional listener, and returns the dialog so the caller can dismiss it later. Most AlertDialog
 * variants follow one sequence: create the dialog, set its cancel flags, show it, replace the
 * window content, then look up views by id, so every id used must exist in the layout that was
 * set. The shorter overloads fill in defaults and delegate to fuller ones, and
 * showStyledOkCancelDialog sits at the bottom of the ok/cancel chain.
 */
package com.welvavan.framework.base.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.ui.component.R;
import com.tencent.shadow.core.runtime.ShadowDialog;

import java.util.List;

public class DialogHelper
{

    /**
     * Resource ids for one ok/cancel layout, so showStyledOkCancelDialog can fill any layout with
     * the same structure whatever its ids are; showOkCancelDialog fills one for the default
     * layout.
     */
    private static class ViewIds
    {
        public int layout;

        public int root_view;

        public int title_container;

        public int title;

        public int message;

        public int custom_container;

        public int btn_cancel;

        public int btn_ok;

        public int btn_other;

    }

    /**
     * Optional colour overrides for showStyledOkCancelDialog. A value of 0 means keep the layout's
     * own colour, so a colour whose int value is 0 (fully transparent black) cannot be applied
     * through this holder.
     */
    private static class StyleHolder
    {
        public int titleColor = 0;

        public Drawable background;

        public int messageColor = 0;

        public int okColor = 0;

        public int cancelColor = 0;

    }

    /**
     * A confirm dialog listener
     */
    public interface ConfirmListener
    {
        /**
         * Capture the ok button's click event
         */
        public void onConfirm();
    }

    /**
     * In the ok/cancel dialogs here, each callback runs after the dialog has already been
     * dismissed.
     */
    public interface DialogListener
    {
        /**
         * Capture the ok button's click event
         */
        public void onConfirm();

        /**
         * Capture the cancel button's click event
         */
        public void onCancel();
    }

    /**
     * Builds a single-button dialog with the default style and returns it without showing it, so
     * the caller must call show(). The confirm button calls the listener before it dismisses the
     * dialog.
     */
    public static Dialog showConfirm(Context context,
    		String msg, String confirm, @Nullable final ConfirmListener listener)
    {
    	final Dialog dialog = new Dialog(context,
    			R.style.DialogStyleDefault);
    	dialog.setContentView(R.layout.dialog_confirm_type);
    	TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
    	TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
    	tvMsg.setText(msg);
    	tvConfirm.setText(confirm);
    	tvConfirm.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (listener != null)
    				listener.onConfirm();
    			dialog.dismiss();
    		}
    	});
		return dialog;
    }

    /**
     * Shows a dialog with a custom view and a single button.
     * 
     * @param context
     *            the context to show the dialog in
     * @param title
     *            the title of the dialog
     * @param cancelable
     *            the cancelable flag
     * @param isOk
     *            false to show the button as a black cancel button
     * @return the dialog instance
     */
    public static AlertDialog showCustomDialog(Context context,
                                               String title,
                                               boolean cancelable,
                                               boolean isOk,
                                               View customView,
                                               final ConfirmListener listener)
    {
        // The one cancelable flag controls both back-key and outside-touch cancelling.
        AlertDialog dialog = new Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // The dialog is shown before its content view is set, so the layout set next replaces the
        // content AlertDialog installs when first shown, and the window lookups below find views
        // from that layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_ok_dialog);
        // title
        View titleContainer = window.findViewById(R.id.title_container);
        // The whole title container is hidden when StringUtils.isEmpty reports the title empty,
        // not just the text view.
        if (StringUtils.isEmpty(title))
        {
            titleContainer.setVisibility(View.GONE);
        }
        else
        {
            TextView titleview = (TextView) window.findViewById(R.id.title);
            titleview.setText(title);
            titleContainer.setVisibility(View.VISIBLE);
        }

        // tip message
        TextView tip = (TextView) window.findViewById(R.id.tv_msg);
        // The message view is hidden so the custom view takes its place.
        tip.setVisibility(View.GONE);

        LinearLayout customContainer = (LinearLayout) window.findViewById(R.id.custom_container);

        customContainer.setVisibility(View.VISIBLE);
        // The view is added as a child here, so it must not already have a parent, or addView
        // throws IllegalStateException.
        customContainer.addView(customView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Final copy so the anonymous click listener can capture it.
        final AlertDialog finalDialog = dialog;
        // ok entry
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        // With isOk false the button keeps its role (dismiss, then onConfirm) but shows the fixed
        // cancel label in black.
        if (!isOk)
        {
            ok.setText("取消");
            ok.setTextColor(Color.BLACK);
        }
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the listener runs, so the listener may open
                // another dialog.
                finalDialog.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });

        return dialog;
    }

    public static Dialog showButtonList(Context context, List<ButtonItem> btnItems)
    {
        // No title and an empty cancel text; BottomPopupDialog decides how it treats these.
        return showButtonListWithCancel(context, null, btnItems, "");
    }

    public static Dialog showTitledButtonList(Context context, String title,
    		List<ButtonItem> btnItems)
    {
    	return showButtonListWithCancel(context, title, btnItems, "");
    }

    public static Dialog showButtonListWithCancel(Context context,
    		String title, List<ButtonItem> btnItems, String cancelBtnText)
    {
    	Dialog dialog = new BottomPopupDialog(context,
    			title, btnItems, cancelBtnText);
        // The list dialog is always cancelable by the back key or an outside touch, and is shown
        // at once.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the view in a full-width dialog at the bottom of the screen.
     */
    public static ShadowDialog showBottomDialog(View contentView)
    {
        // The dialog takes the view's own context, so no separate context argument is needed;
        // DialogWindow is returned as a ShadowDialog.
        DialogWindow dialog = new DialogWindow(contentView.getContext());
        dialog.show(contentView);
        return dialog;
    }

    public static Dialog showCustomView(View customView)
    {
        // Shown at once and cancelable both ways, with the one-argument CustomDialog constructor.
        Dialog dialog = new CustomDialog(customView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public static Dialog showDefaultCustomView(View customView)
    {
        // Same as showCustomViewWithOptions with both cancel flags set to true.
        return showCustomViewWithOptions(customView, true, true);
    }

    public static Dialog showCustomViewWithOptions(View customView, boolean cancelable,
			boolean cancelOnClickOutSide)
    {
    	// Unlike showCustomView, this passes false as the second constructor argument and lets the
    	// caller set each cancel flag separately.
    	Dialog dialog = new CustomDialog(customView, false);
    	dialog.setCancelable(cancelable);
    	dialog.setCanceledOnTouchOutside(cancelOnClickOutSide);
    	dialog.show();
    	return dialog;
    }

    /**
     * show dialog filled with ok and cancel button.
     */
    public static AlertDialog showMessageOkCancel(Context context,
    		String message, boolean cancelable, DialogListener p)
    {
    	// No title, with fixed labels for the ok and cancel buttons and the caller's cancelable
    	// flag.
    	return showOkCancelDialog(context, null, message, "确定", "取消",
    			cancelable, p);
    }

    /**
     * show dialog filled with ok and cancel button.
     */
    public static AlertDialog showMessageOkCancelLabels(Context context,
			String message, String okLabel, String cancelLabel, DialogListener p)
    {
    	// Always cancelable, with caller-chosen labels and no title.
    	return showOkCancelDialog(context, null, message, okLabel, cancelLabel,
    			true, p);
    }

    /**
     * show dialog filled with ok and cancel button.
     */
    public static AlertDialog showOkCancelDialog(Context context,
                                                 String title,
                                                 CharSequence message,
                                                 CharSequence okLabel,
                                                 CharSequence cancelLabel,
                                                 boolean cancelable,
                                                 DialogListener p)
    {

        // Points the shared builder at the default ok/cancel layout and its ids.
        ViewIds viewIds = new ViewIds();
        viewIds.layout = R.layout.layout_ok_cancel_dialog;
        viewIds.root_view = R.id.root_view;
        viewIds.title_container = R.id.title_container;
        viewIds.title = R.id.title;
        viewIds.message = R.id.message;
        viewIds.custom_container = R.id.custom_container;
        viewIds.btn_cancel = R.id.btn_cancel;
        viewIds.btn_ok = R.id.btn_ok;
        
        // A null StyleHolder keeps every colour from the layout.
        return showStyledOkCancelDialog(context, title, message, okLabel,
				cancelLabel, cancelable, p, viewIds, null);
    }

    /**
     * show dialog filled with ok and cancel button.
     */
    public static AlertDialog showStyledOkCancelDialog(Context context,
			String title, CharSequence message, CharSequence okLabel,
			CharSequence cancelLabel, boolean cancelable,
			final DialogListener p, ViewIds viewIds, StyleHolder styleHolder)
    {
        AlertDialog dialog = new Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Shown before setContentView for the same reason as in showCustomDialog: the layout from
        // viewIds replaces the default AlertDialog content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(viewIds.layout);
        // title
        View titleContainer = window.findViewById(viewIds.title_container);
        if (StringUtils.isEmpty(title))
        {
            titleContainer.setVisibility(View.GONE);
        }
        else
        {
            TextView titleview = (TextView) window.findViewById(viewIds.title);
            titleview.setText(title);
            // Centre gravity is applied only in this builder; the colour variant below keeps the
            // layout's gravity.
            titleview.setGravity(Gravity.CENTER);
            if (styleHolder != null && styleHolder.titleColor != 0)
            {
                titleview.setTextColor(styleHolder.titleColor);
            }
            titleContainer.setVisibility(View.VISIBLE);
        }

        // tip message
        TextView tvMsg = (TextView) window.findViewById(viewIds.message);
        // Unlike the title, the message view is never hidden; an empty message still leaves the
        // view in place.
        tvMsg.setText(message);

        if (styleHolder != null && styleHolder.messageColor != 0)
        {
            tvMsg.setTextColor(styleHolder.messageColor);
        }

        final AlertDialog finalDialog = dialog;
        // ok entry
        TextView ok = (TextView) window.findViewById(viewIds.btn_ok);
        ok.setText(okLabel);
        if (styleHolder != null && styleHolder.okColor != 0)
        {
            ok.setTextColor(styleHolder.okColor);
        }
        // Ok dismisses first and then calls onConfirm, if a listener was given.
        ok.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finalDialog.dismiss();
                if (p != null)
                    p.onConfirm();

            }
        });

        // cancel entry
        TextView cancel = (TextView) window.findViewById(viewIds.btn_cancel);
        cancel.setText(cancelLabel);
        if (styleHolder != null && styleHolder.cancelColor != 0)
        {
            cancel.setTextColor(styleHolder.cancelColor);
        }

        // Only this button reaches onCancel. Back-key or outside-touch cancelling does not call p,
        // because no cancel listener is set on the dialog.
        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                finalDialog.dismiss();
                if (p != null)
                    p.onCancel();

            }
        });

        return dialog;
    }

    public static AlertDialog showColorOkCancelDialog(Context context,
                                                      String title,
                                                      SpannableString message,
                                                      String okLabel,
                                                      int okLabelColor,
                                                      String cancelLabel,
                                                      int cancelLabelColor,
                                                      boolean cancelable,
                                                      final DialogListener p)
    {
        // Same flow as showStyledOkCancelDialog but with a fixed colour layout, a message always
        // drawn in black, and a title that is not re-centred.
        AlertDialog dialog = new Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_ok_cancel_color_dialog);
        // title
        View titleContainer = window.findViewById(R.id.title_container);
        if (StringUtils.isEmpty(title))
        {
            titleContainer.setVisibility(View.GONE);
        }
        else
        {
            TextView titleview = (TextView) window.findViewById(R.id.title);
            titleview.setText(title);
            titleContainer.setVisibility(View.VISIBLE);
        }

        // tip message
        TextView tip = (TextView) window.findViewById(R.id.message);
        tip.setText(message);
        tip.setTextColor(Color.BLACK);
        final AlertDialog finalDialog = dialog;
        // ok entry
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        // 0 keeps the layout colour; any other value is passed to setTextColor as a colour int,
        // not a resource id.
        if (okLabelColor != 0)
        {
            ok.setTextColor(okLabelColor);
        }
        ok.setText(okLabel);
        ok.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finalDialog.dismiss();
                if (p != null)
                    p.onConfirm();

            }
        });
        // cancel entry
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        // Same rule as the ok colour: 0 keeps the layout colour.
        if (cancelLabelColor != 0)
        {
            cancel.setTextColor(cancelLabelColor);
        }
        cancel.setText(cancelLabel);
        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finalDialog.dismiss();
                if (p != null)
                    p.onCancel();

            }
        });

        return dialog;
    }

    /**
     * Shows a cancelable progress dialog.
     */
    public static AlertDialog showProgress(Context context,
		String msg, boolean canceledOnClickOutside)
    {
    	// Always cancelable by the back key, and has no dismiss listener; only outside-touch
    	// cancelling is chosen by the caller.
    	return showProgressDialog(context, msg, true, canceledOnClickOutside,
    			null);
    }

    public static AlertDialog showProgressDialog(Context context,
                                                 String msg,
                                                 boolean cancelable,
                                                 boolean canceledOnClickOutside,
                                                 OnDismissListener listener)
    {
        AlertDialog dialog = new Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnClickOutside);
        // Shown before setContentView, so the progress layout replaces the default AlertDialog
        // content.
        dialog.show();

        dialog.setContentView(R.layout.layout_progress_dialog);

        TextView tvTip = (TextView) dialog.findViewById(R.id.tv_tip);
        tvTip.setText(msg);
        // The text is set first; an empty message hides the tip so that only the progress part of
        // the layout shows.
        if (StringUtils.isEmpty(msg))
        {
            tvTip.setVisibility(View.GONE);
        }
        else
        {
            tvTip.setVisibility(View.VISIBLE);
        }

        if (null != listener)
        {
            // A dismiss listener fires on every dismissal, including one caused by cancelling.
            dialog.setOnDismissListener(listener);
        }
        return dialog;
    }
    
    public static Dialog showPlainProgress(Context context, String msg,
    		boolean canceledOnClickOutSide)
    {
        return showPlainProgressDialog(context, msg, true, canceledOnClickOutSide,
                null);
    }
    
    public static Dialog showPlainProgressDialog(Context context,
			String msg, boolean cancelable, boolean canceledOnClickOutside,
			OnDismissListener listener)
    {
    	// Same content as showProgressDialog but a plain Dialog with the default style; it is
    	// returned without being shown.
    	Dialog dialog = new Dialog(context,
    			R.style.DialogStyleDefault);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnClickOutside);
        dialog.setContentView(R.layout.layout_progress_dialog);
        
        TextView tvTip = (TextView) dialog.findViewById(R.id.tv_tip);
        tvTip.setText(msg);
        if (StringUtils.isEmpty(msg))
        {
            tvTip.setVisibility(View.GONE);
        }
        else
        {
            tvTip.setVisibility(View.VISIBLE);
        }

        if (null != listener)
        {
            dialog.setOnDismissListener(listener);
        }
        return dialog;
    }

    /*
     * show a small dialog to input something.
     */
    public static AlertDialog showInputDialog(final Context context,
    		String message, String hint, boolean canceledOnClickOutSide,
    		boolean imeShowWhenShown, boolean imeHideWhenCancel,
    		final InputListener listener)
    {
    	final AlertDialog dialog = new Builder(context).create();
    	// Only setCancelable is called, and its value comes from canceledOnClickOutSide;
    	// outside-touch behaviour is left at the dialog's default.
    	dialog.setCancelable(canceledOnClickOutSide);
    	dialog.show();
    	Window window = dialog.getWindow();
    	window.setContentView(R.layout.layout_input_dialog);
    	
    	// AlertDialog can set this flag, which keeps the soft keyboard away from its window;
    	// clearing it lets the EditText in the new layout receive keyboard input.
    	window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText(message);
		
		final EditText etInput = (EditText) window.findViewById(R.id.et_input_text);
		// The hint is set as real text, so it starts in the field and is passed to confirm unless
		// the user edits it.
		etInput.setText(hint);
		
		if (imeShowWhenShown)
		{
			// context must be an Activity here, or the cast throws ClassCastException; 200L is
			// passed to showKeyboard as given.
			DensityUtils.showKeyboard((Activity) context, etInput, 200L);
		}
		
		window.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The input is read only when a listener exists. The same imeHideWhenCancel flag
				// also controls hiding the keyboard on ok.
				if (listener != null)
				{
					String input = etInput.getText().toString();
					listener.confirm(input);
				}
				if (imeHideWhenCancel)
				{
					DensityUtils.hideKeyboard((Activity) context, etInput);
				}
				dialog.dismiss();
			}
		});
		
		window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cancel callback runs only from this button; back-key cancelling does not
				// reach the listener.
				if (listener != null)
					listener.cancel();
				if (imeHideWhenCancel)
				{
					DensityUtils.hideKeyboard((Activity) context, etInput);
				}
				dialog.dismiss();
			}
		});
		
    	return dialog;
    }

    

    /**
     * confirm receives the field text at the moment ok is clicked.
     */
    public interface InputListener
    {
    	void confirm(String input);
    	
    	void cancel();
    }
}
