package com.welvavan.share.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the share screens' popups: a see-through window over the whole screen whose content
 * places its own panel. Subclasses answer the hooks under whichever of their names they use: may
 * a touch outside close it (isTouchOutsideDismissable / isCancelable / canDismiss), it was shown
 * (onShown / onShow / onPopupShown), it was closed (onHidden / onDismissed / onPopupDismissed).
 */
public class BasePopup extends PopupWindow
{
	protected FragmentActivity activity;
	protected Context context;
	/** True from show() until the popup is dismissed. */
	protected boolean showing;
	private View.OnKeyListener keyListener;

	public BasePopup(FragmentActivity activity)
	{
		super(activity);
		this.activity = activity;
		this.context = activity;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				showing = false;
				onHidden();
			}
		});
	}

	@Override
	public void setContentView(View contentView)
	{
		super.setContentView(contentView);
		if (contentView != null && keyListener != null)
		{
			contentView.setFocusableInTouchMode(true);
			contentView.setOnKeyListener(keyListener);
		}
	}

	public void setContentView(View contentView, int width, int height)
	{
		setContentView(contentView);
		setWidth(width);
		setHeight(height);
	}

	public void setPopupView(View contentView, int width, int height)
	{
		setContentView(contentView, width, height);
	}

	/**
	 * Keys pressed while the popup has focus (see setFocusable) go to the listener.
	 */
	public void setOnKeyListener(View.OnKeyListener listener)
	{
		keyListener = listener;
		if (getContentView() != null)
		{
			setContentView(getContentView());
		}
	}

	public void show()
	{
		if (activity.isFinishing() || isShowing())
		{
			return;
		}
		setOutsideTouchable(isTouchOutsideDismissable());
		showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		showing = true;
		onShown();
	}

	public void dismissPopup()
	{
		if (isShowing())
		{
			dismiss();
		}
	}

	protected boolean isTouchOutsideDismissable()
	{
		return isCancelable();
	}

	protected boolean isCancelable()
	{
		return canDismiss();
	}

	protected boolean canDismiss()
	{
		return true;
	}

	protected void onShown()
	{
		onShow();
	}

	protected void onShow()
	{
		onPopupShown();
	}

	protected void onPopupShown()
	{
	}

	protected void onHidden()
	{
		onDismissed();
	}

	protected void onDismissed()
	{
		onPopupDismissed();
	}

	protected void onPopupDismissed()
	{
	}
}
