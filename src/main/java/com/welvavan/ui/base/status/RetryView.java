/*
 * Status view for a failed load. showErrorState picks the icon and text by network connectivity: a
 * failure icon with a custom or default message when connected, or a network icon plus a second
 * tip line when not. buildTheme registers both tips' text colours with the theme builder.
 * onThemeChanged reloads the icon for the case shown, using the lower tip's visibility to tell
 * which one it is.
 */
package com.welvavan.ui.base.status;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;
import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;

public class RetryView extends BaseStatusView implements ThemeAware {
	private ImageView errorIcon;
	private TextView upperTip;
	private TextView lowerTip;
	/**
	 * Used only in the connected branch of showErrorState, so it must be set before that call.
	 */
	private String errorMessage;

	public RetryView(Context context, @NonNull ViewGroup parent) {
		super(context, parent);
	}

	@Override
	protected void onInflated() {
		initListeners();
	}

	private void initListeners() {
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void  showErrorState() {
		
		// Connected means the load failed for another reason. Offline shows the network-error icon
		// and reveals the lower tip.
		if (NetworkUtils.isConnected(getContext())) {
			errorIcon.setImageResource(ThemeUtils.getAttrResourceId(getContext(), R.attr.drawableLoadingFailed));
			// A null or empty message falls back to the default failure text.
			upperTip.setText(StringUtils.isNotEmpty(errorMessage) ? errorMessage
					: getContext().getString(R.string.loading_data_failed));
			lowerTip.setVisibility(View.GONE);
		} else {
			errorIcon.setImageResource(ThemeUtils.getAttrResourceId(getContext(), R.attr.drawableLoadingNetworkError));
			upperTip.setText(getContext().getString(R.string.loading_network_error_upline));
			lowerTip.setVisibility(View.VISIBLE);
		}
		// Colours are set on every call so both tips match the current theme whichever branch ran.
		upperTip.setTextColor(ThemeUtils.getColor(getContext(), android.R.attr.textColorTertiary));
		lowerTip.setTextColor(ThemeUtils.getColor(getContext(), android.R.attr.textColorTertiary));
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.include_view_retry;
	}

	@Override
	protected void bindViews(View root) {
		errorIcon = (ImageView) root.findViewById(R.id.iv_loading_failed);
		upperTip = (TextView) root.findViewById(R.id.tv_loading_failed_upline_tip);
		lowerTip = (TextView) root.findViewById(R.id.tv_loading_failed_downline_tip);
	}

	@Override
	public ThemeBuilder buildTheme(ThemeBuilder builder){
		builder.setAttr(upperTip, android.R.attr.textColorTertiary)
				.setAttr(lowerTip, android.R.attr.textColorTertiary);
		return builder;
	}

	@Override
	public void onThemeChanged() {
		if (errorIcon != null && lowerTip != null) {
			// Lower-tip visibility records which branch of showErrorState last ran: visible means
			// offline. Before any call, it follows the layout's initial visibility.
			errorIcon.setImageResource(ThemeUtils.getAttrResourceId(getContext(),
					lowerTip.getVisibility() == View.VISIBLE ? R.attr.drawableLoadingNetworkError
							: R.attr.drawableLoadingFailed));
		}
	}
}
